/*
 * Declares one callback taking an integer message code and an arbitrary payload object.
 */
package com.pellezo.card.message;

public interface IMessageSender {

      void handleMessage(int what,Object obj);
}
