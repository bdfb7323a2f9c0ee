/*
 * Runs CameraApi's static calls against one CameraStandIn that the whole class shares. It is
 * started on a temporary folder before the first test and stopped after the last. Each test sets
 * the XML replies it needs, calls the library, then compares the return value and the exact
 * request lines the server recorded. Replies last until replaced, so a test that installs a
 * failing answer restores a good one before it ends. Image tests write their files into the same
 * folder the server serves.
 */
package com.tortetec.nvtkit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.graphics.Bitmap;

import com.tortetec.util.FileItem;
import com.tortetec.util.ParseResult;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.Function;
import java.util.function.Supplier;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.CameraStandIn;

/** The camera commands, answers, images and streams, each against the camera stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CameraApiTest {

    /**
     * Root of the local server; queryStringCommand gets it as its base, and the image tests append
     * file paths to it.
     */
    private static final String URL = "http://127.0.0.1/";
    /**
     * The server serves every path other than / from this folder.
     */
    private static File folder;
    private static CameraStandIn camera;

    @BeforeClass
    public static void startCamera() throws Exception {
        folder = Files.createTempDirectory("camera").toFile();
        camera = Camera.start(folder);
    }

    @AfterClass
    public static void stopCamera() throws Exception {
        camera.stop();
    }

    @Before
    public void forgetRequests() {
        // Discards what earlier tests left in the record, so each test's request comparison sees
        // only its own calls.
        camera.takeRequests();
    }

    /**
     * Builds a one-command answer; status(2012, "-22", "") wraps Cmd 2012 and Status -22 in one
     * Function element, with inside placed after the Status.
     */
    private static String status(int cmd, String status, String inside) {
        return "<Function><Cmd>" + cmd + "</Cmd><Status>" + status + "</Status>" + inside + "</Function>";
    }

    @Test
    public void modeSwitchesSendTheirParBetweenFlag2015() {
        // Each mode setter turns its boolean into par 1 or 0 and is expected to wrap its command
        // between cmd=2015&par=0 and cmd=2015&par=1.
        Map<Integer, Function<Boolean, String>> modes = new TreeMap<>();
        modes.put(2004, CameraApi::setCaptureMode);
        modes.put(2006, CameraApi::setPlaybackMode);
        modes.put(2007, CameraApi::setSecondaryMode);
        modes.put(2008, CameraApi::setStillMode);
        modes.put(2012, CameraApi::setRecordMode);
        for (Map.Entry<Integer, Function<Boolean, String>> mode : modes.entrySet()) {
            int cmd = mode.getKey();
            assertEquals("success", mode.getValue().apply(false));
            // No reply is set for these commands, so the server answers Status 0, which the
            // setters turn into "success".
            assertEquals(Camera.requests("cmd=2015&par=0", "cmd=" + cmd + "&par=0", "cmd=2015&par=1"), camera.takeRequests());
            assertEquals("success", mode.getValue().apply(true));
            // For true only the first three requests are compared; anything sent after them is
            // still taken here, so the next mode starts from an empty record.
            assertEquals(Camera.requests("cmd=2015&par=0", "cmd=" + cmd + "&par=1", "cmd=2015&par=1"),
                    camera.takeRequests().subList(0, 3));
        }
    }

    @Test
    public void statusOtherThanZeroGivesNull() {
        // A nonzero Status such as -22 makes the setter give null, yet the full 2015 wrapper is
        // still sent, as the next check shows.
        camera.reply(2012, status(2012, "-22", ""));
        assertNull(CameraApi.setRecordMode(true));
        assertEquals(Camera.requests("cmd=2015&par=0", "cmd=2012&par=1", "cmd=2015&par=1"), camera.takeRequests());
        // An answer with no Status element also gives null.
        camera.reply(2012, "<Function><Cmd>2012</Cmd>");
        assertNull(CameraApi.setRecordMode(true));
        // Restores a good answer because replies last for the whole class; without this,
        // setRecordMode in later tests would get null.
        camera.reply(2012, status(2012, "0", ""));
        // A Value with no Status is not enough, so getCurrentValue gives null.
        camera.reply(2016, "<Function><Cmd>2016</Cmd><Value>7</Value></Function>");
        assertNull(CameraApi.getCurrentValue());
        camera.reply(3014, "<Function><Cmd>3014</Cmd>");
        assertNull(CameraApi.getStatusMap());
    }

    @Test
    public void deviceInfoNeedsAName() {
        // NAME, FPATH and FREEPICNUM come back under their own tag names as strings; getDeviceInfo
        // sends cmd=1001 alone, with no 2015 wrapper.
        camera.reply(1001, "<Function><Cmd>1001</Cmd><NAME>CAM</NAME><FPATH>A:\\CARDV\\</FPATH><FREEPICNUM>42</FREEPICNUM></Function>");
        Map info = CameraApi.getDeviceInfo();
        assertEquals("CAM", info.get("NAME"));
        assertEquals("A:\\CARDV\\", info.get("FPATH"));
        assertEquals("42", info.get("FREEPICNUM"));
        // An answer with Status 0 but no NAME gives null, and so does one with only Cmd; all three
        // calls still reach the server.
        camera.reply(1001, status(1001, "0", ""));
        assertNull(CameraApi.getDeviceInfo());
        camera.reply(1001, "<Function><Cmd>1001</Cmd>");
        assertNull(CameraApi.getDeviceInfo());
        assertEquals(Camera.requests("cmd=1001", "cmd=1001", "cmd=1001"), camera.takeRequests());
    }

    @Test
    public void readsValuesAndStrings() {
        Map<Integer, Supplier<String>> values = new TreeMap<>();
        values.put(1003, CameraApi::getValue1003);
        values.put(2009, CameraApi::getStatusIndex);
        values.put(2016, CameraApi::getCurrentValue);
        values.put(3017, CameraApi::getFileValue);
        values.put(3019, CameraApi::getCurrentStatus);
        values.put(3022, CameraApi::getValueCommand);
        values.put(3024, CameraApi::getSettingValue);
        for (Map.Entry<Integer, Supplier<String>> value : values.entrySet()) {
            // The expected value is twice the command, so 1003 replies with Value 2006, and a
            // getter that read another command's answer would fail.
            camera.reply(value.getKey(), status(value.getKey(), "0", "<Value>" + value.getKey() * 2 + "</Value>"));
            assertEquals(String.valueOf(value.getKey() * 2), value.getValue().get());
            // Value getters send just cmd=N, without the 2015 wrapper.
            assertEquals(Camera.requests("cmd=" + value.getKey()), camera.takeRequests());
        }
        Map<Integer, Supplier<String>> strings = new TreeMap<>();
        strings.put(3012, CameraApi::getStringValue);
        strings.put(3026, CameraApi::getStringSetting);
        // queryStringCommand takes the base URL and adds the query itself, so with URL its request
        // line matches the others.
        strings.put(4005, () -> CameraApi.queryStringCommand(URL));
        for (Map.Entry<Integer, Supplier<String>> string : strings.entrySet()) {
            // Each string is "s" plus the command, such as s3012.
            camera.reply(string.getKey(), status(string.getKey(), "0", "<String>s" + string.getKey() + "</String>"));
            assertEquals("s" + string.getKey(), string.getValue().get());
            assertEquals(Camera.requests("cmd=" + string.getKey()), camera.takeRequests());
        }
    }

    @Test
    public void numericSettingsSendTheirPar() {
        // Each setter sends its argument unchanged as par, setStringValue included;
        // setDisplayOption sends true as 1 and false as 0.
        List<String> results = Arrays.asList(
                CameraApi.setPar1002("3"), CameraApi.setIndexValue("4"), CameraApi.setPar2005("5"),
                CameraApi.sendCmd3001(6), CameraApi.setDisplayOption(true), CameraApi.setDisplayOption(false),
                CameraApi.setStringValue("8"));
        assertEquals(Arrays.asList("success", "success", "success", "success", "success", "success", "success"), results);
        assertEquals(Camera.requests("cmd=1002&par=3", "cmd=2001&par=4", "cmd=2005&par=5", "cmd=3001&par=6",
                "cmd=3033&par=1", "cmd=3033&par=0", "cmd=3010&par=8"), camera.takeRequests());

        Map<Integer, Function<String, String>> wrapped = new TreeMap<>();
        wrapped.put(2002, CameraApi::selectOption);
        wrapped.put(2003, CameraApi::applyOption);
        wrapped.put(2011, CameraApi::applySetting);
        wrapped.put(3007, CameraApi::applyIndexOption);
        wrapped.put(3008, CameraApi::applyIndexOptionTwo);
        wrapped.put(3009, CameraApi::applyIndexOptionThree);
        for (Map.Entry<Integer, Function<String, String>> option : wrapped.entrySet()) {
            // The argument "02" reaches the camera as par=2, so these setters read it as a number
            // and drop the leading zero; each one is wrapped in the 2015 pair.
            assertEquals("success", option.getValue().apply("02"));
            assertEquals(Camera.requests("cmd=2015&par=0", "cmd=" + option.getKey() + "&par=2", "cmd=2015&par=1"),
                    camera.takeRequests());
        }
        assertEquals("success", CameraApi.startImageCapture());
        // startImageCapture takes no argument and sends cmd=3011 with no par, inside the same 2015
        // pair.
        assertEquals(Camera.requests("cmd=2015&par=0", "cmd=3011", "cmd=2015&par=1"), camera.takeRequests());
    }

    @Test
    public void stringSettingsSendTheirStrAndFollowUps() {
        List<String> results = Arrays.asList(
                CameraApi.sendStringCommand("abc"), CameraApi.setStringSetting("net"), CameraApi.setStringOption("opt"),
                CameraApi.applyPairOption("1", "2"), CameraApi.setTripleOption("2026", "12", "15"),
                CameraApi.setAltTripleOption("10", "20", "30"));
        assertEquals(Arrays.asList("success", "success", "success", "success", "success", "success"), results);
        // setStringSetting follows its command with cmd=3018, and setStringOption follows its
        // command with cmd=3021 then cmd=3018. applyPairOption joins its parts with a colon, and
        // the triple setters join theirs with hyphens, so "2026", "12", "15" gives str=2026-12-15.
        assertEquals(Camera.requests("cmd=4003&str=abc", "cmd=3004&str=net", "cmd=3018",
                "cmd=3003&str=opt", "cmd=3021", "cmd=3018", "cmd=3032&str=1:2",
                "cmd=3005&str=2026-12-15", "cmd=3006&str=10-20-30"), camera.takeRequests());
    }

    @Test
    public void plainCommands() {
        List<String> results = Arrays.asList(CameraApi.pingDevice(), CameraApi.sendCmd2017(), CameraApi.sendCmd3013(),
                CameraApi.doFinishCommand(), CameraApi.doSettingCommand());
        // Called apart because its return value is not compared; its cmd=3018 is the last request
        // expected.
        CameraApi.doRefreshCommand();
        assertEquals(Arrays.asList("success", "success", "success", "success", "success"), results);
        assertEquals(Camera.requests("cmd=4004", "cmd=2017", "cmd=3013", "cmd=3021", "cmd=3023", "cmd=3018"),
                camera.takeRequests());
    }

    @Test
    public void menuOptionsMapCmdToTwoDigitIndexes() {
        // Two Items: cmd 2002 with indexes 0 and 12, and cmd 1002 with index 3.
        camera.reply(3031, "<LIST>"
                + "<Item><Cmd>2002</Cmd><MenuList><Option><Index>0</Index><Id>OFF</Id></Option>"
                + "<Option><Index>12</Index><Id>ON</Id></Option></MenuList></Item>"
                + "<Item><Cmd>1002</Cmd><MenuList><Option><Index>3</Index><Id>1080P</Id></Option></MenuList></Item>"
                + "</LIST>");
        TreeMap options = CameraApi.getMenuOptions();
        // Commands come out in ascending order, and indexes are padded to two digits: 0 becomes
        // 00, 3 becomes 03, and 12 stays 12.
        assertEquals("{1002={03=1080P}, 2002={00=OFF, 12=ON}}", options.toString());
        // getMenuOptions sends cmd=3031 with the fixed str 11223344.
        assertEquals(Camera.requests("cmd=3031&str=11223344"), camera.takeRequests());
    }

    @Test
    public void wifiSettings() {
        camera.reply(3029, "<LIST><SSID>CAM_1</SSID><PASSPHRASE>12345678</PASSPHRASE></LIST>");
        Map wifi = CameraApi.getWifiSettings();
        // The map uses the lower-case keys ssid and passphrase, not the XML tag names.
        assertEquals("CAM_1", wifi.get("ssid"));
        assertEquals("12345678", wifi.get("passphrase"));
        assertEquals(Camera.requests("cmd=3029"), camera.takeRequests());
    }

    @Test
    public void fileListAndRecordLists() {
        // Each ALLFile holds one File; the test expects only the Type 4 Items in the record lists.
        camera.reply(3015, "<LIST>"
                + "<ALLFile><File><NAME>A.MP4</NAME><FPATH>A:\\A.MP4</FPATH><SIZE>100</SIZE><TIMECODE>11</TIMECODE><TIME>t1</TIME></File></ALLFile>"
                + "<ALLFile><File><NAME>B.JPG</NAME><FPATH>A:\\B.JPG</FPATH><SIZE>200</SIZE><TIMECODE>22</TIMECODE><TIME>t2</TIME></File></ALLFile>"
                + "<Item><Name>front</Name><Index>0</Index><Type>4</Type></Item>"
                + "<Item><Name>menu</Name><Index>1</Index><Type>2</Type></Item>"
                + "<Item><Name>rear</Name><Index>2</Index><Type>4</Type></Item>"
                + "</LIST>");
        ParseResult result = CameraApi.getParseResult();
        List<FileItem> files = result.getFileItemList();
        assertEquals(2, files.size());
        FileItem second = files.get(1);
        assertEquals(Arrays.asList("B.JPG", "A:\\B.JPG", "200", "22", "t2"),
                Arrays.asList(second.getName(), second.getFpath(), second.getSize(), second.getTimecode(), second.getTime()));
        // The menu Item of Type 2 is skipped, which leaves indexes 0 and 2 paired in order with
        // the names front and rear.
        assertEquals(Arrays.asList("0", "2"), result.getRecIndexList());
        assertEquals(Arrays.asList("front", "rear"), result.getRecInfoList());
        assertEquals(Camera.requests("cmd=3015"), camera.takeRequests());
    }

    @Test
    public void statusMapAndStatusResult() {
        // Cmd and Status repeat in pairs, and each Cmd takes the Status after it, so 2001 maps to
        // "0" and 2002 to "-1".
        camera.reply(3014, "<Function><Cmd>2001</Cmd><Status>0</Status><Cmd>2002</Cmd><Status>-1</Status></Function>");
        Map statuses = CameraApi.getStatusMap();
        assertEquals("0", statuses.get("2001"));
        assertEquals("-1", statuses.get("2002"));
        camera.reply(3030, status(3030, "0", "<Value>1</Value>"));
        ParseResult result = CameraApi.getStatusResult();
        // getStatusResult sends cmd=3030 and returns the whole ParseResult, with Cmd, Status and
        // Value as strings.
        assertEquals(Arrays.asList("3030", "0", "1"), Arrays.asList(result.getCmd(), result.getStatus(), result.getValue()));
        assertEquals(Camera.requests("cmd=3014", "cmd=3030"), camera.takeRequests());
    }

    @Test
    public void liveViewLinksOrNull() {
        camera.reply(2019, "<LIST><MovieLiveViewLink>rtsp://127.0.0.1/live</MovieLiveViewLink>"
                + "<PhotoLiveViewLink>http://127.0.0.1:8192</PhotoLiveViewLink></LIST>");
        // Link values come back under their XML tag names.
        Map links = CameraApi.getLiveViewLinks();
        assertEquals("rtsp://127.0.0.1/live", links.get("MovieLiveViewLink"));
        assertEquals("http://127.0.0.1:8192", links.get("PhotoLiveViewLink"));
        // Without either link the call gives null, even with Status 0.
        camera.reply(2019, status(2019, "0", ""));
        assertNull(CameraApi.getLiveViewLinks());
        assertEquals(Camera.requests("cmd=2019", "cmd=2019"), camera.takeRequests());
    }

    @Test
    public void imagesAndStreams() throws Exception {
        // Paths other than / are files under folder, so this one answers GET /DCIM/A.JPG.
        new File(folder, "DCIM").mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(folder, "DCIM/A.JPG"))) {
            // A 3 by 2 PNG stored under a .JPG name; the width and height checks below show that
            // it was decoded.
            Bitmap.createBitmap(3, 2, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        assertEquals(3, CameraApi.getThumbnailImage(URL + "DCIM/A.JPG").getWidth());
        // A missing file gets a 404 with no body, and getThumbnailImage gives null.
        assertNull(CameraApi.getThumbnailImage(URL + "DCIM/MISSING.JPG"));
        // downloadBitmap appends ?custom=1&cmd=4001 to the path; the server still serves the file
        // because the path is not /.
        assertEquals(2, CameraApi.downloadBitmap(URL + "DCIM/A.JPG").getHeight());

        // Any text works here, because the stream must give the reply's bytes unchanged.
        camera.reply(2018, "stream body");
        try (InputStream in = CameraApi.fetchInputStream(RuntimeEnvironment.getApplication())) {
            assertArrayEquals("stream body".getBytes(StandardCharsets.UTF_8), in.readAllBytes());
        }
        // Thumbnail requests use the bare path, while downloadBitmap and fetchInputStream add the
        // custom=1 query.
        assertEquals(Arrays.asList("GET /DCIM/A.JPG", "GET /DCIM/MISSING.JPG", "GET /DCIM/A.JPG?custom=1&cmd=4001",
                "GET /?custom=1&cmd=2018"), camera.takeRequests());
    }

    @Test
    public void parsesBackgroundAnswers() {
        // Parses a string the caller already has, so no request is sent.
        ParseResult result = CameraApi.parseBackgroundResponse(
                "<Function><Cmd>3020</Cmd><Status>1</Status><Value>5</Value><String>card</String></Function>");
        assertEquals(Arrays.asList("3020", "1", "5", "card"),
                Arrays.asList(result.getCmd(), result.getStatus(), result.getValue(), result.getString()));
    }
}
