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

    @Override // java.lang.Runnable
    public void run() {
        try {
            byte[] buffer = new byte[1024];
            CameraApi.keepAlive = new Socket("" + Util.getDeciceIP(), 3333);
            InputStream input = CameraApi.keepAlive.getInputStream();
            int testAutoBool = 0;
            while (CameraApi.keepAliveRunning) {
                if (input.available() > 0) {
                    int bytesRead = input.read(buffer);
                    String raw = new String(buffer, 0, bytesRead);
                    if (CameraApi.handler != null) {
                        if (Util.isContainExactWord(raw, "AutoTest")) {
                            testAutoBool++;
                            String result_str = CameraApi.buildQueryString(raw);
                            Log.e("auto test", "result_autotest " + result_str + " " + testAutoBool);
                            Message msgtestAuto = CameraApi.handler.obtainMessage(1, result_str);
                            CameraApi.handler.sendMessage(msgtestAuto);
                        } else {
                            ParseResult result = CameraApi.parseResponse(raw);
                            if (result == null || result.getStatus() == null) {
                                break;
                            }
                            Message msg2 = CameraApi.handler.obtainMessage(1, result.getStatus());
                            CameraApi.handler.sendMessage(msg2);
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
