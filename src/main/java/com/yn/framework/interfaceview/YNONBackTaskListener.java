/*
 * Callback interface that passes one HttpExecute.NetworkTask to its implementer.
 */
package com.yn.framework.interfaceview;

import com.yn.framework.http.HttpExecute;

public interface YNONBackTaskListener{
	  void onBackTask( HttpExecute.NetworkTask nt );
}
