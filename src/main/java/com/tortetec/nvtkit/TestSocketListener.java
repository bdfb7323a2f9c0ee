/*
 * Opens a socket to the device on port 3333, stores it in CameraApi.keepAlive, and passes each
 * chunk it receives to CameraApi.handler as a message with what set to 1. AutoTest replies are
 * formatted by buildQueryString. Everything else goes through parseResponse, and only the parsed
 * status is forwarded.
 */
package com.tortetec.nvtkit;

import android.os.Message;
import android.util.Log;

import com.tortetec.util.ParseResult;
import com.tortetec.util.Util;

import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;

class TestSocketListener implements Runnable {
    TestSocketListener() {
    }

    @Override
    public void run() {
        try {
            byte[] buffer = new byte[1024];
            CameraApi.keepAlive = new Socket(Util.getDeciceIP(), 3333);
            InputStream input = CameraApi.keepAlive.getInputStream();
            int autoTestCount = 0;
            while (CameraApi.keepAliveRunning) {
                // Polls available() without sleeping, so the loop spins until data arrives or
                // keepAliveRunning turns false. A positive count also means read returns at least
                // one byte.
                if (input.available() > 0) {
                    int bytesRead = input.read(buffer);
                    // Each read is handled as one whole reply, decoded with the platform default
                    // charset.
                    String raw = new String(buffer, 0, bytesRead);
                    // When no handler is set, the data that was read is dropped.
                    if (CameraApi.handler != null) {
                        if (Util.isContainExactWord(raw, "AutoTest")) {
                            autoTestCount++;
                            String autoTestResult = CameraApi.buildQueryString(raw);
                            Log.e("auto test", "result_autotest " + autoTestResult + " " + autoTestCount);
                            Message autoTestMsg = CameraApi.handler.obtainMessage(1, autoTestResult);
                            CameraApi.handler.sendMessage(autoTestMsg);
                        } else {
                            ParseResult result = CameraApi.parseResponse(raw);
                            if (result == null || result.getStatus() == null) {
                                // A reply that does not parse to a status ends the listener, which
                                // then closes the stream and the socket.
                                break;
                            }
                            Message statusMsg = CameraApi.handler.obtainMessage(1, result.getStatus());
                            CameraApi.handler.sendMessage(statusMsg);
                        }
                    }
                }
            }
            input.close();
            CameraApi.keepAlive.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
