/*
 * Produces a numeric device score and hands it to a CheckCallback. Devices with the HPE feature or
 * the cloud-game switch get 10 without further checks, and a cpuinfo, model or ABI emulator match
 * gets 9. In all other cases a hardware-name match (5) or the native CK() result decides. The
 * score and a static checked flag are stored on a lazily created singleton, so later start calls
 * that pass a callback get the stored score back instead of running the checks again.
 */
package com.galnotra.sdk.check.lib;

import android.content.Context;
import android.util.Log;

import com.galnotra.sdk.check.lib.callback.CheckCallback;
import com.galnotra.sdk.check.lib.common.NDKUtil;

public class CheckScorer {
    /**
     * Set only when the native library loads in the static block; it guards the NDKUtil.CK call.
     */
    public static boolean jniLoaded = false;
    public static CheckScorer instance = null;
    public int score = 0;
    public static boolean checked = false;

    static {
        try {
            System.loadLibrary("check");
            jniLoaded = true;
            System.out.println("===== NDKUtil === is load success === ");
        } catch (Exception | UnsatisfiedLinkError e){
            e.printStackTrace();
        }
    }

    /**
     * Creates the singleton on first use, checking again inside the class lock so that concurrent
     * first calls build only one instance.
     */
    public static final CheckScorer getInstance(){
        if (instance == null) {
            synchronized (CheckScorer.class){
                if (instance == null) {
                    instance = new CheckScorer();
                }
            }
        }

        return instance;
    }

    private void setScore(int score) {
        this.score = score;
        this.checked = true;
    }

    public void start(Context context, CheckCallback callback) {
        Log.d("check", "=== start === ");
        // Once a score is stored, a call with a callback gets it straight back; a call with a null
        // callback runs the checks again.
        if (checked &&callback != null) {
            callback.checkScore(score);
            return;
        }

        if (DeviceFeatureChecker.hasHpeExperience(context) || DeviceFeatureChecker.isCloudGameEnabled(context)) {
            //hpe+ 或者 云游设备 直接返回 10，不做检测
            setScore(10);
            if (callback != null) {
                callback.checkScore(10);
            }

            Log.d("check", "=== check success hpe or cloud devices");
            return;
        }
        //根据cpuinfo检查
        if(DeviceFeatureChecker.isEmulatorDevice() && callback != null) {
            setScore(9);
            callback.checkScore(9);

            Log.d("check", "=== check success ");
            return;
        }

        // Starts at 0, becomes 5 on a known emulator hardware name, and is replaced outright by
        // CK() when the native library is loaded.
        int no = 0;

        if (DeviceFeatureChecker.isEmulatorHardware()) {
            no = 5;
        }

        try {
            if (jniLoaded) {
                no = NDKUtil.CK();
            }

            // Only a native score above 5, with a callback present, ends here: CK() returning 7
            // reports 7, while 3 falls through and is reported as 3 below.
            if (no > 5 && callback != null) {
                setScore(no);
                callback.checkScore(no);

                Log.d("check", "=== check success JNI");
                return;
            }
        } catch (Exception | UnsatisfiedLinkError e) {
            e.printStackTrace();
        }

        // the feature count is only logged; it is not added to the reported score
        countFeatureFlags(context, no);

        if (callback != null) {
            setScore(no);
            callback.checkScore(no);
        }
    }

    /**
     * Adds one point each for fewer than 10 sensors, no camera flash and no light sensor, plus the
     * baseband score, and stops if the total is below 3; otherwise it adds the board score and one
     * more for a missing DRM id. For example, starting from 0 with 4 sensors and no flash gives 2,
     * which returns early. A null context returns the input unchanged.
     */
    private int countFeatureFlags(Context context, int no) {
        if (context == null) {
            return no;
        }

        //根据传感器 判断
        int sensorNum = DeviceFeatureChecker.getSensorCount(context);

        //sensor个数超过阈值则认为是真机
        if (sensorNum >= 0 && sensorNum < 10) {
            Log.d("check", "=== sensorNumber " + no);
            no++;
        }

        boolean supportCameraFlash = DeviceFeatureChecker.hasCameraFlash(context);
        if (!supportCameraFlash) {
            Log.d("check", "=== supportCameraFlash " + no);

            no++;
        }

        //根据环境光传感器判断
        boolean hasLightSensor = DeviceFeatureChecker.hasLightSensor(context);
        if (!hasLightSensor) {
            no++;
        }

        Log.d("check", "=== hasLightSensor " + no);

        no += DeviceFeatureChecker.checkBasebandFeature();
        Log.d("check", "=== checkFeaturesByBaseBand " + no);

        if (no < 3) {
            return no;
        }

        no += DeviceFeatureChecker.checkBoardFeature();
        Log.d("check", "=== checkFeaturesByBoard " + no);
        //根据drmId 判断
        if (DeviceFeatureChecker.hasNullDrmId()) {
            Log.d("check", "=== getDRMId is null " + no);
            no++;
        }
        Log.d("check", "=== getDRMId " + no);

        return no;
    }
}
