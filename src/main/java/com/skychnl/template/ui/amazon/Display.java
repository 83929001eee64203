package com.skychnl.template.ui.amazon;

/**
 * A display of the device, as far as the 4K checks need it: its modes.
 */
public class Display {

    /** A display mode: its id and physical width in pixels. */
    public static class Mode {

        private final int modeId;
        private final int physicalWidth;

        public Mode(int modeId, int physicalWidth) {
            this.modeId = modeId;
            this.physicalWidth = physicalWidth;
        }

        public int getModeId() {
            return modeId;
        }

        public int getPhysicalWidth() {
            return physicalWidth;
        }
    }
}
