package com.tortetec.nvtkit;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import standin.CameraStandIn;

/** Starts the camera stand-in on this machine and points the library at it. */
final class Camera {

    static CameraStandIn start(File folder) throws IOException {
        System.setProperty("device.ip", "127.0.0.1");
        return new CameraStandIn("127.0.0.1", folder);
    }

    /** The request lines that the given commands make, as the stand-in records them. */
    static List<String> requests(String... queries) {
        List<String> lines = new ArrayList<>();
        for (String query : queries) {
            // Every command goes to the root with custom=1 first, so "cmd=1001" gives "GET
            // /?custom=1&cmd=1001".
            lines.add("GET /?custom=1&" + query);
        }
        return lines;
    }

    private Camera() {
    }
}
