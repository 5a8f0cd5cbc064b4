/*
 * Gathers the low-level device signals that CheckScorer combines: system features and sensors
 * through Context, system properties through getprop, the contents of /proc/cpuinfo, a MediaDrm
 * device id, and a boolean app resource. System properties go through SystemPropertyReader. On
 * first use it fills the shared propertyCache from one full getprop dump, then looks up any name
 * missing from that dump with its own getprop call and caches the result. Most checks catch their
 * own exceptions and return a fixed fallback, so callers receive a boolean or a small count rather
 * than an error.
 */
package com.galnotra.sdk.check.lib;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.MediaDrm;
import android.os.Build;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class DeviceFeatureChecker {
    /**
     * Executable that getPropertyViaShell runs for single-property lookups; it is static and
     * mutable, so changing it affects every later lookup.
     */
    public static String getpropPath = "/system/bin/getprop";

    /**
     * The key word matches in any letter case, and group 1 is everything after the colon and any
     * spaces, so "Hardware : Qualcomm" gives "Qualcomm".
     */
    public static final Pattern HARDWARE_PATTERN = Pattern.compile("[hH][aA][rR][dD][wW][aA][rR][eE]\\s*:\\s*(.*)");

    public static final Pattern MODEL_PATTERN = Pattern.compile("[mM][oO][dD][eE][lL]\\s[nN][aA][mM][eE]\\s*:\\s*(.*)");

    /**
     * Unlike the two patterns above, this one is case-sensitive.
     */
    public static final Pattern PROCESSOR_PATTERN = Pattern.compile("Processor\\s*:\\s*(.*)");

    /**
     * isEmulatorDevice matches these against the whole value taken from cpuinfo, so the value must
     * start with Genuine or Intel(R) Core(TM) to count.
     */
    public static final String[] CPU_MODEL_PATTERNS = {"^Genuine.*$", "^Intel\\(R\\)\\s+Core\\(TM\\).*$"};

    /**
     * Each entry is compared with Build.MODEL as a whole string, ignoring case.
     */
    public static final String[] EMULATOR_MODELS = {
            "virtual machine",
            "Shouyoudao",
    };

    /**
     * Each entry is compared with the trimmed ro.hardware value as a whole string, ignoring case,
     * so vbox86 matches but vbox86p does not.
     */
    public static final String[] EMULATOR_HARDWARE = {
            "ttvm",
            "nox",
            "cancro",
            "intel",
            "vbox",
            "vbox86",
            "android_x86"
    };

    /**
     * Thread-safe map from property name to trimmed value; an empty map is what triggers the full
     * getprop dump.
     */
    public static Map<String, String> propertyCache = new ConcurrentHashMap<String, String>();

    public static boolean hasCameraFlash(Context context) {
        // Defaults to true, so a failed lookup counts as having a flash and adds no point.
        boolean hasFlash = true;
        try {
            hasFlash = context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return hasFlash;
    }

    /**
     * Returns false only when the lookup succeeds and finds no light sensor; any exception yields
     * true.
     */
    public static boolean hasLightSensor(Context context) {

        try {
            SensorManager sm = (SensorManager)context.getSystemService(Context.SENSOR_SERVICE);
            Sensor sensor = sm.getDefaultSensor(Sensor.TYPE_LIGHT);
            if (sensor == null) {
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    public static int checkBasebandFeature() {
        int no = 0;
        try {
            String baseBand = SystemPropertyReader.getSystemProperty("gsm.version.baseband");
            if (baseBand == null) {
                no = 1;
            }

            if (baseBand.contains("1.0.0.0")) {
                no = 2;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return no;
    }

    /**
     * Reads the named bool resource from the app's own package; a missing resource or a null
     * context gives false.
     */
    public static boolean isCloudGameEnabled(Context context) {
        return getBooleanResource(context, "lilith_sdk_switcher_cloudgame", false);
    }

    /**
     * Lower-cases ro.product.board and scores 2 when it contains android or goldfish, and 0 when
     * it is present without either.
     */
    public static int checkBoardFeature() {
        int no = 0;
        try {
            String board = SystemPropertyReader.getSystemProperty("ro.product.board");
            if (board == null) {
                no = 1;
            }

            String boardLower = board.toLowerCase();

            if (boardLower.contains("android") || boardLower.contains("goldfish")) {
                no = 2;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return no;
    }

    /**
     * Asks the PackageManager for the named system feature; any failure counts as not having it.
     */
    public static boolean hasHpeExperience(Context context) {
        boolean hasHpe = false;
        try {
            hasHpe = context.getPackageManager().hasSystemFeature("com.google.android.play.feature.HPE_EXPERIENCE");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return hasHpe;
    }

    /**
     * Counts sensors of every type; an empty list or any failure returns 0, which CheckScorer's
     * range check counts as below its threshold.
     */
    public static int getSensorCount(Context context) {
        try {
            SensorManager sensorManager = (SensorManager)context.getSystemService(Context.SENSOR_SERVICE);
            List<Sensor> sensorList = sensorManager.getSensorList(Sensor.TYPE_ALL);
            if (sensorList.size() > 0) {
                return sensorList.size();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * A null context returns defaultValue before any resource lookup is made.
     */
    public static final boolean getBooleanResource(Context context, String name, Boolean defaultValue) {
        if (context == null)
            return defaultValue;

        boolean result = false;
        try {
            result = getResourceValue(context, name, Boolean.class, defaultValue);
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * Maps the requested class to a resource type (String to string, Integer or Long to integer,
     * Boolean to bool) and looks the name up in the app's own package. Any other class throws
     * IllegalArgumentException before the lookup. An identifier of 0 means no such resource, so
     * defaultVal is returned.
     */
    public static final <T> T getResourceValue(Context context, String name, Class<T> clazz, T defaultVal) {
        String type = null;
        if (clazz != null) {
            if (String.class.isAssignableFrom(clazz)) {
                type = "string";
            } else if (Integer.class.isAssignableFrom(clazz) || Long.class.isAssignableFrom(clazz)) {
                type = "integer";
            } else if (Boolean.class.isAssignableFrom(clazz)) {
                type = "bool";
            }
        }

        if (TextUtils.isEmpty(type))
            throw new IllegalArgumentException("return type not valid...");

        if (context != null && !TextUtils.isEmpty(name)) {
            Resources resources = context.getResources();
            int id = resources.getIdentifier(name, type, context.getPackageName());
            if (id > 0) {
                try {
                    if ("string".equals(type)) {
                        return (T)resources.getString(id);
                    } else if ("integer".equals(type)) {
                        return (T)Integer.valueOf(resources.getInteger(id));
                    } else if ("bool".equals(type)) {
                        return (T)Boolean.valueOf(resources.getBoolean(id));
                    }
                } catch (Resources.NotFoundException exception) {
                    exception.printStackTrace();
                }
            }
        }
        return defaultVal;
    }

    /**
     * Returns the text after the first line that matches the Hardware pattern, or null at end of
     * input or on a read error; once the reader is wrapped it is closed in every case.
     */
    public static final String readHardware(Reader r) {
        if (r == null) {
            return null; }
        BufferedReader br = null;
        try {
            br = new BufferedReader(r);
            String line;
            while ((line = br.readLine()) != null) {
                final Matcher matcher = HARDWARE_PATTERN.matcher(line);
                if (matcher.matches()) {
                    return matcher.group(1);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (br != null) {
                try {
                    br.close(); } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    /**
     * Reads /proc/cpuinfo directly; returns null when the file is missing or cannot be opened.
     */
    public static final String readCpuInfo() {
        final File cpuInfoFile = new File("/proc/cpuinfo");
        if (cpuInfoFile.exists()) {
            try {
                return readCpuInfoField(new FileReader(cpuInfoFile));
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Tests each line against Hardware, then Model name, then Processor, and returns the first
     * match found while scanning, so a Processor line that comes earlier wins over a Hardware line
     * that comes later.
     */
    public static final String readCpuInfoField(Reader r){
        if (r == null) {
            return null;
        }
        BufferedReader br = null;

        try {
            br = new BufferedReader(r);
            String line;
            while ((line = br.readLine()) != null) {
                final Matcher hardwareMatcher = HARDWARE_PATTERN.matcher(line);
                if (hardwareMatcher.matches()) {
                    return hardwareMatcher.group(1);
                }

                final Matcher modelMatcher = MODEL_PATTERN.matcher(line);
                if (modelMatcher.matches()) {
                    return modelMatcher.group(1);
                }

                final Matcher processorMatcher = PROCESSOR_PATTERN.matcher(line);
                if (processorMatcher.matches()) {
                    return processorMatcher.group(1);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return null;
    }

    /**
     * Runs the same parse over the output of a cat /proc/cpuinfo process and destroys the process
     * after reading; returns null if exec fails.
     */
    public static final String readCpuInfoByShell(){
        try {
            final Process process = Runtime.getRuntime().exec("cat /proc/cpuinfo");
            try {
                return readCpuInfoField(new InputStreamReader(process.getInputStream()));
            } finally {
                process.destroy();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;
    }
    /**
     * 是否drmId null
     */
    public static final boolean hasNullDrmId() {
        // Returns true only when MediaDrm gives a null deviceUniqueId. Failures in construction or
        // in reading the property are caught and give false, and the MediaDrm is released whenever
        // it was created.
        MediaDrm mediaDrm = null;
        try {
            mediaDrm = new MediaDrm(new UUID(-1301668207276963122L, -6645017420763422227L));
            final byte[] drmId = mediaDrm.getPropertyByteArray("deviceUniqueId");
            if (drmId == null) {
                return true;
            }
            final MessageDigest messageDigest = MessageDigest.getInstance("SHA-256");
            messageDigest.update(drmId);
            final byte[] digest = messageDigest.digest();

            return digest == null;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (mediaDrm != null) {
                mediaDrm.release();
            }
        }


        return false;
    }

    /**
     * Returns ro.product.cpu.abi trimmed and lower-cased, or null when the property is
     * unavailable.
     */
    public static final String getCpuAbi() {
        String abi = SystemPropertyReader.getSystemProperty("ro.product.cpu.abi");
        if(abi != null) {
            abi = abi.trim().toLowerCase();
            return abi;
        }

        return null;
    }

    /**
     * Falls back to the first entry of ro.product.cpu.abilist only when the single ABI property is
     * missing.
     */
    public static final String getCpuArch() {
        String abi = getCpuAbi();
        if (abi == null) {
            final List<String> abiList = getCpuAbiList();
            if (abiList != null && !abiList.isEmpty()) {
                abi = abiList.get(0);
            }
        }
        return abi;
    }

    /**
     * Splits the comma-separated list and normalises each entry, so " arm64-v8a,ARMEABI-V7A"
     * becomes [arm64-v8a, armeabi-v7a].
     */
    public static final List<String> getCpuAbiList() {
        String abiList = SystemPropertyReader.getSystemProperty("ro.product.cpu.abilist");
        if (abiList == null) {
            return null;
        }

        String[] abis = abiList.split(",");
        if (abis != null && abis.length > 0) {
            List<String> cpuArchList = new ArrayList<>();

            for (String abi : abis) {
                if (abi != null) {
                    cpuArchList.add(abi.trim().toLowerCase());
                }
            }

            return cpuArchList;
        }

        return null;
    }

    /**
     * Any exception while reading the property counts as not being emulator hardware.
     */
    public static final boolean isEmulatorHardware() {
        try {
            String hardware = SystemPropertyReader.getSystemProperty("ro.hardware");
            if (hardware != null) {
                hardware = hardware.trim().toLowerCase();

                for (String emu : EMULATOR_HARDWARE) {
                    if (emu.equalsIgnoreCase(hardware)) {
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Runs three tests in order: the cpuinfo value against CPU_MODEL_PATTERNS, Build.MODEL against
     * EMULATOR_MODELS, and then whether the CPU architecture contains x86. If both the shell read
     * and the direct read give an empty cpuinfo value, it returns false before the later tests
     * run.
     */
    public static final Boolean isEmulatorDevice() {
        String cpuInfo = readCpuInfoByShell();
        String cpuArch = getCpuArch();
        if (TextUtils.isEmpty(cpuInfo)) {
            cpuInfo = readCpuInfo();
        }

        if (TextUtils.isEmpty(cpuInfo)) {
            return false;
        }

        for (String pattern : CPU_MODEL_PATTERNS) {
            // The patterns are compiled again on every call and must match the whole string.
            final Pattern p = Pattern.compile(pattern);
            final Matcher m = p.matcher(cpuInfo);
            if (m.matches()) {
                return true;
            }
        }

        final String deviceModel = Build.MODEL;
        for (String emuModel : EMULATOR_MODELS) {
            if (emuModel.equalsIgnoreCase(deviceModel)) {
                return true;
            }
        }

        if (TextUtils.isEmpty(cpuArch)) {
            return false;
        }

        if (cpuArch.contains("x86")) {
            return true;
        }

        return false;
    }

    public static Map getPropertyCache() {
        return propertyCache;
    }

    public static String getGetpropPath() {
        return getpropPath;
    }

    public final static class SystemPropertyReader {

        /**
         * The first call made with an empty cache runs getprop once through sh and stores every
         * [name]: [value] line; later calls only read the map. A name missing from the dump is
         * fetched on its own and cached when non-null, so looking up the same missing name again
         * runs the shell again.
         */
        public static String getSystemProperty(final String propName) {
            if (getPropertyCache().isEmpty()) {
                String sh = "/system/bin/sh";
                final File shFile = new File(sh);
                // Falls back to finding sh on the PATH when /system/bin/sh is absent or not
                // executable.
                if (!shFile.exists() || !shFile.canExecute()) {
                    sh = "sh";
                }
                // The line [ro.hardware]: [qcom] yields the name ro.hardware and the value qcom;
                // the value may be empty, but the name may not.
                final Pattern pattern = Pattern.compile("\\[(.+)\\]: \\[(.*)\\]");
                try {
                    final Process process = Runtime.getRuntime().exec(new String[]{sh, "-c", "getprop"});
                    try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
                        String line = "";
                        while ((line = reader.readLine()) != null) {
                            line = line.trim();
                            final Matcher matcher = pattern.matcher(line);
                            if (matcher.find()) {
                                final String name = matcher.group(1);
                                final String value = matcher.group(2);
                                if (name != null && value != null) {
                                    getPropertyCache().put(name.trim(), value.trim());
                                }
                            }
                        }
                    } finally {
                        process.destroy();
                    }
                } catch (Exception e) {
                }
            }

            // If the dump produced nothing, every lookup returns null without trying the per-name
            // fallback.
            if (getPropertyCache().isEmpty() || getPropertyCache() == null) {
                return null;
            }

            if (getPropertyCache().containsKey(propName)) {
                return (String) getPropertyCache().get(propName);
            } else {
                String ret = getPropertyViaShell(propName);
                if (ret != null) {
                    ret = ret.trim();
                    getPropertyCache().put(propName, ret);
                }

                return ret;
            }
        }

        /**
         * Runs getprop with the given name, with stderr merged into the same stream, and returns
         * only the first output line; returns null on failure.
         */
        public static String getPropertyViaShell(final String propName) {
            String ret = null;
            BufferedReader stdIn = null;
            Process p = null;
            try {
                final ProcessBuilder pb = new ProcessBuilder().command(getGetpropPath(), propName).redirectErrorStream(true);
                p = pb.start();
                stdIn = new BufferedReader(new InputStreamReader(p.getInputStream()));
                ret = stdIn.readLine();
            } catch (Exception e) {
                ;
            } finally {
                if (stdIn != null) {
                    try {
                        stdIn.close();
                    } catch (IOException ignored) {
                    }
                }

                if (p != null) {
                    p.destroy();
                }
            }

            return ret;
        }
    }

}
