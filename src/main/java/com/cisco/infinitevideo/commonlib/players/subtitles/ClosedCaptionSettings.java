/*
 * Declares the caption preferences a settings source must supply, together with the enums for
 * their values. Each enum carries a display label, returned by toString, and most also carry the
 * platform value it maps to: an alpha byte, a color int, a Typeface or a size factor.
 * init(Context) is the only method that takes input; the rest are getters.
 */
package com.cisco.infinitevideo.commonlib.players.subtitles;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;

import com.cisco.infinitevideo.commonlib.players.LanguageTrack;

public interface ClosedCaptionSettings {

    /**
     * STATUS carries only a label; toString returns "Disabled" or "Enabled".
     */
    enum STATUS {
        DISABLED ("Disabled"), ENABLED ("Enabled");

        private String name;
        STATUS(String name){
            this.name = name;
        }

        @Override
        public String toString() {
            return name;
        }
    }

    enum OPACITY {
        /**
         * The value is the alpha byte: 0xFF is fully opaque, and 0x90 (144 of 255) is partly
         * see-through.
         */
        OPAQUE ("Opaque",0xFF), SEMI_TRANSPARENT ("Semi Transparent",0x90);
        private String name;
        private int value;
        OPACITY(String name, int value){
            this.name = name;
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        // Replaces the alpha channel of the given color with this opacity
        public int applyToColor (int c){
            // Keeps the RGB bits and ORs in the alpha; e.g. SEMI_TRANSPARENT on Color.RED
            // (0xFFFF0000) gives 0x00FF0000 | 0x90000000 = 0x90FF0000.
            int retVal = 0x00FFFFFF & c;
            retVal |= (this.value << 24);
            return retVal;
        }



        @Override
        public String toString() {
            return name;
        }
    }
    enum COLOR {
        /**
         * The values are the platform's opaque ARGB constants, so OPACITY.applyToColor can set
         * their alpha.
         */
        WHITE ("White",Color.WHITE), BLACK ("Black",Color.BLACK), RED ("Red",Color.RED), GREEN ("Green",Color.GREEN),
        CYAN ("Cyan",Color.CYAN), YELLOW ("Yellow",Color.YELLOW), BLUE ("Blue",Color.BLUE), MAGENTA ("Magenta",Color.MAGENTA);
        private String name;
        private int value;
        COLOR(String name, int value){
            this.name = name;
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        @Override
        public String toString() {
            return name;
        }
    }

    enum FONT_EDGE_TYPE {
        /**
         * Edge types carry only a label and no drawing value.
         */
        NONE ("No Edge"), RAISED ("Raised Edge"), DEPRESSED ("Depressed Edge"), UNIFORM ("Uniform Edge"), DROP_SHADOW ("Drop Shadow Edge");
        private String name;

        FONT_EDGE_TYPE(String name){
            this.name = name;
        }


        @Override
        public String toString() {
            return name;
        }
    }

    enum FONT_FAMILY {
        /**
         * Each family maps to one of the platform's built-in Typeface constants.
         */
        DEFAULT ("Default",Typeface.DEFAULT), SANS_SERIF ("sans serif",Typeface.SANS_SERIF), SERIF ("serif",Typeface.SERIF),
        MONOSPACE ("monospace",Typeface.MONOSPACE);
        private String name;
        private Typeface value;
        FONT_FAMILY(String name, Typeface typeface){
            this.name = name;
            this.value = typeface;
        }

        @Override
        public String toString() {
            return name;
        }

        public Typeface getValue() {
            return value;
        }
    }

    enum FONT_SCALE {
        /**
         * The values are size multipliers, e.g. TWO_HUNDRED_PERCENT doubles the base caption size
         * with 2.0.
         */
        FIFTY_PERCENT ("50%",0.5f), ONE_HUNDRED_PERCENT ("100%", 1.0f), ONE_HUNDRED_FIFTY_PERCENT ("150%", 1.5f),
        TWO_HUNDRED_PERCENT ("200%", 2.0f);
        private String name;
        private float value;
        FONT_SCALE(String name, float value){
            this.name = name;
            this.value = value;
        }

        @Override
        public String toString() {
            return name;
        }

        public float getValue() {
            return value;
        }
    }

    void init (Context context);
    public STATUS getStatus();
    public LanguageTrack getCaptionTrack();
    public COLOR getFont_color();
    public OPACITY getFont_opacity();
    public COLOR getBackground_color();
    public OPACITY getBackground_opacity();
    public FONT_FAMILY getFont_family();
    public FONT_EDGE_TYPE getFont_edge_type();
    public FONT_SCALE getFont_scale_percentage();
}
