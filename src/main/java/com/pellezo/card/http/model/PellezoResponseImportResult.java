/*
 * Import response whose data is a list of ImportResultBean records. getData returns the stored
 * list itself, which is null until setData is called.
 */
package com.pellezo.card.http.model;

import java.util.List;

/**
 * 
 * @ClassName: PellezoResponseImportResult
 * @Description: 通讯录导入结果返回
 */
public class PellezoResponseImportResult extends BaseResponse {

	private static final long serialVersionUID = 1L;
	private List<ImportResultBean> data;
	
	public List<ImportResultBean> getData() {
		return data;
	}

	public void setData(List<ImportResultBean> data) {
		this.data = data;
	}
}
