/*
 * A single callback that hands a text message to whatever implements it.
 */
package com.elrovan.wear.zicam;

public interface MessageSender {
    public void sendMessage(String message);
}
