package com.skychnl.template.ui.amazon;

/**
 * A display of the device, as far as the 4K checks need it: its modes.
 */
public class Display {

    /** A display mode: its id, physical size in pixels and refresh rate. */
    public static class Mode {

        private final int modeId;
        private final int physicalWidth;
        private final int physicalHeight;
        private final float refreshRate;

        public Mode(int modeId, int physicalWidth, int physicalHeight, float refreshRate) {
            this.modeId = modeId;
            this.physicalWidth = physicalWidth;
            this.physicalHeight = physicalHeight;
            this.refreshRate = refreshRate;
        }

        public int getModeId() {
            return modeId;
        }

        public int getPhysicalWidth() {
            return physicalWidth;
        }

        public int getPhysicalHeight() {
            return physicalHeight;
        }

        public float getRefreshRate() {
            return refreshRate;
        }
    }
}
