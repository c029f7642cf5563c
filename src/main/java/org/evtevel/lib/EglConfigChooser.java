/*
 * Picks the EGL framebuffer config for the GL surface from six minimum sizes in configAttribs,
 * ordered red, green, blue, alpha, depth, stencil. chooseConfig first asks EGL for configs that
 * meet those minimums. If none match, it falls back to a 565 colour format with no alpha when
 * alpha 0 was requested, or to 4444 otherwise, both with no depth or stencil. chooseBestConfig
 * scans the returned list and keeps the first entry that meets every minimum it is given. A null
 * result, which is logged, means nothing fit.
 */
package org.evtevel.lib;

import android.opengl.GLSurfaceView;
import android.util.Log;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;

class EglConfigChooser implements GLSurfaceView.EGLConfigChooser {
    final Cocos2dxActivity activity;
    protected int[] configAttribs;

    public EglConfigChooser(Cocos2dxActivity activity, int[] configAttribs) {
        this.activity = activity;
        this.configAttribs = configAttribs;
    }

    public EGLConfig chooseBestConfig(EGL10 pEgl, EGLDisplay pDisplay, EGLConfig[] pConfigs, int[] pConfigAttribs) {
        for (EGLConfig config : pConfigs) {
            int depth = this.getConfigAttrib(pEgl, pDisplay, config, EGL10.EGL_DEPTH_SIZE, 0);
            int stencil = this.getConfigAttrib(pEgl, pDisplay, config, EGL10.EGL_STENCIL_SIZE, 0);

            // Depth and stencil, at indexes 4 and 5, are checked first, so configs lacking them
            // are skipped before any colour size is read.
            if ((depth < pConfigAttribs[4]) || (stencil < pConfigAttribs[5]))
                continue;

            int r = this.getConfigAttrib(pEgl, pDisplay, config, EGL10.EGL_RED_SIZE, 0);
            int g = this.getConfigAttrib(pEgl, pDisplay, config, EGL10.EGL_GREEN_SIZE, 0);
            int b = this.getConfigAttrib(pEgl, pDisplay, config, EGL10.EGL_BLUE_SIZE, 0);
            int a = this.getConfigAttrib(pEgl, pDisplay, config, EGL10.EGL_ALPHA_SIZE, 0);

            if ((r >= pConfigAttribs[0]) && (g >= pConfigAttribs[1]) && (b >= pConfigAttribs[2]) && (a >= pConfigAttribs[3])) {
                return config;
            }
        }

        return null;
    }

    private int getConfigAttrib(EGL10 pEgl, EGLDisplay pDisplay, EGLConfig pConfig, int pAttribute, int pDefaultValue) {
        int[] param = new int[1];
        // Falls back to the given default when EGL cannot report the attribute; every caller
        // passes 0, which fails any positive minimum.
        return pEgl.eglGetConfigAttrib(pDisplay, pConfig, pAttribute, param) ? param[0] : pDefaultValue;
    }

    public EGLConfig chooseConfig(EGL10 pEgl, EGLDisplay pDisplay) {
        EGLConfig resultEGLConfig = null;
        int[] region = new int[1];
        // This first call with a null array only counts the configs, and the count sizes the array
        // used below.
        if (!pEgl.eglGetConfigs(pDisplay, null, 0, region)) {
            Log.e("device_policy", "Can not select an EGLConfig for rendering.");
            return resultEGLConfig;
        }

        EGLConfig[] configs = new EGLConfig[region[0]];
        // Attribute and value pairs built from configAttribs, closed by a terminator entry.
        int[] configSpec = { EGL10.EGL_RED_SIZE, this.configAttribs[0], EGL10.EGL_GREEN_SIZE, this.configAttribs[1], EGL10.EGL_BLUE_SIZE, this.configAttribs[2], EGL10.EGL_ALPHA_SIZE, this.configAttribs[3], EGL10.EGL_DEPTH_SIZE, this.configAttribs[4], EGL10.EGL_STENCIL_SIZE, this.configAttribs[5], EGL10.EGL_RENDERABLE_TYPE, 4, 12344 };

        int[] matchCount = new int[1];
        pEgl.eglChooseConfig(pDisplay, configSpec, configs, region[0], matchCount);

        if (matchCount[0] > 0) {
            resultEGLConfig = this.chooseBestConfig(pEgl, pDisplay, configs, this.configAttribs);
            return resultEGLConfig;
        }

        int[] rgb565Spec = { EGL10.EGL_RED_SIZE, 5, EGL10.EGL_GREEN_SIZE, 6, EGL10.EGL_BLUE_SIZE, 5, EGL10.EGL_ALPHA_SIZE, 0, EGL10.EGL_DEPTH_SIZE, 0, EGL10.EGL_STENCIL_SIZE, 0, EGL10.EGL_RENDERABLE_TYPE, 4, 12344 };

        int[] rgba4444Spec = { EGL10.EGL_RED_SIZE, 4, EGL10.EGL_GREEN_SIZE, 4, EGL10.EGL_BLUE_SIZE, 4, EGL10.EGL_ALPHA_SIZE, 4, EGL10.EGL_DEPTH_SIZE, 0, EGL10.EGL_STENCIL_SIZE, 0, EGL10.EGL_RENDERABLE_TYPE, 4, 12344 };

        int[] fallbackAttribs;
        // Example: a request of 8,8,8,8,24,8 that matched nothing has alpha 8, so the 4444 list is
        // tried and its results are judged against 4,4,4,4,0,0.
        if (this.configAttribs[3] == 0) {
            pEgl.eglChooseConfig(pDisplay, rgb565Spec, configs, region[0], matchCount);
            fallbackAttribs = new int[] { 5, 6, 5, 0, 0, 0 };
        } else {
            pEgl.eglChooseConfig(pDisplay, rgba4444Spec, configs, region[0], matchCount);
            fallbackAttribs = new int[] { 4, 4, 4, 4, 0, 0 };
        }

        if (matchCount[0] > 0) {
            resultEGLConfig = this.chooseBestConfig(pEgl, pDisplay, configs, fallbackAttribs);
            return resultEGLConfig;
        }

        Log.e("device_policy", "Can not select an EGLConfig for rendering.");
        return resultEGLConfig;
    }
}
