/*
 * Holds the closed-caption on/off state, the caption track and the caption style that a player
 * reads through getters. init must run first. It sets defaults and, on API 19 and up, replaces
 * them with the system captioning user style mapped onto this package's enums. Last, it lets
 * status and track saved in private shared preferences override the system values. setStatus
 * writes status and track back so the next init restores them, while style values are re-read from
 * the system on every init.
 */
package com.cisco.infinitevideo.commonlib.players.subtitles;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.util.Log;
import android.view.accessibility.CaptioningManager;

import com.cisco.infinitevideo.commonlib.players.LanguageTrack;

import java.util.Locale;

public class MobileClosedCaptionSettings implements ClosedCaptionSettings {

   private static final String TAG = MobileClosedCaptionSettings.class.getName();

   /**
    * Name of the private preferences file; the three keys below are the only entries this class
    * reads or writes in it.
    */
   private static final String SHAREDPREF_KEY = "skychnl_closedCaptionSettings";
   private static final String SHAREDPREF_CC_STATUS = "cc-status";
   private static final String SHAREDPREF_CC_LANGUAGE = "cc-language";
   /**
    * When this key is absent, init uses the saved language as the track id.
    */
   private static final String SHAREDPREF_CC_TRACK_ID = "cc-id";

   /**
    * status and track can come from saved preferences; every style field below comes only from
    * defaults or the system style.
    */
   private STATUS        status;
   private LanguageTrack track;
   private COLOR         font_color;
   private FONT_FAMILY   font_family;
   private FONT_SCALE    font_scale_percentage;
   private OPACITY       font_opacity;
   private FONT_EDGE_TYPE font_edge_type;
   private COLOR         background_color;
   private OPACITY       background_opacity;

   /**
    * Stays null until init runs, so calling setStatus before init throws a NullPointerException.
    */
   SharedPreferences     preferences;

   @Override
   @TargetApi(19)
   public void init(Context c) {

      // Resolves to ENABLED, which stays in effect below API 19 unless a saved status replaces it.
      status = STATUS.values()[STATUS.ENABLED.ordinal()];
      font_color = COLOR.WHITE;
      font_family = FONT_FAMILY.DEFAULT;
      font_scale_percentage = FONT_SCALE.ONE_HUNDRED_PERCENT;
      font_opacity = OPACITY.OPAQUE;
      font_edge_type = FONT_EDGE_TYPE.NONE;
      background_color = COLOR.BLACK;
      background_opacity = OPACITY.OPAQUE;
      preferences = c.getSharedPreferences(SHAREDPREF_KEY, Context.MODE_PRIVATE);

      String language = null;

      // CaptioningManager is only used on KitKat and above; older devices keep the defaults set
      // above.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
         CaptioningManager captioningManager = (CaptioningManager) c.getSystemService(Context.CAPTIONING_SERVICE);
         status = captioningManager.isEnabled() ? STATUS.ENABLED : STATUS.DISABLED;
         // The caption locale can be null when the user picked none, so the device default locale
         // is tried next. The display-language name becomes both the language and the id of the
         // track.
         Locale loc = captioningManager.getLocale();
         if (loc != null) {
            language = loc.getDisplayLanguage();
         }

         if (language == null) {
            if (Locale.getDefault() != null) {
               language = Locale.getDefault().getDisplayLanguage();
            }
         }

         if (language != null) {
            // TODO: is original language ID the ID for a caption track?
            track = new LanguageTrack(language, language);
         }
         // Style colors pack alpha and RGB in one int: translateColor ignores the alpha, and
         // extractOpacity reads only the alpha.
         font_color = translateColor(captioningManager.getUserStyle().foregroundColor);
         font_family = translateTypeFace(captioningManager.getUserStyle().getTypeface());
         font_scale_percentage = translateFontScale(captioningManager.getFontScale());
         font_opacity = extractOpacity(captioningManager.getUserStyle().foregroundColor);
         font_edge_type = translateEdgeType(captioningManager.getUserStyle().edgeType);
         background_color = translateColor(captioningManager.getUserStyle().backgroundColor);
         background_opacity = extractOpacity(captioningManager.getUserStyle().backgroundColor);

         Log.d(TAG, "status  = " + status + " original =" + captioningManager.isEnabled());
         Log.d(TAG, "language  = " + language);
         Log.d(TAG, "font_color  = " + font_color + " original =" + captioningManager.getUserStyle().foregroundColor);
         Log.d(TAG, "font_family  = " + font_family + " original =" + captioningManager.getUserStyle().getTypeface());
         Log.d(TAG, "font_scale_percentage  = " + font_scale_percentage + " original =" + captioningManager.getFontScale());
         Log.d(TAG, "font_opacity  = " + font_opacity + " original =" + captioningManager.getUserStyle().foregroundColor);
         Log.d(TAG, "font_edge_type  = " + font_edge_type + " original =" + captioningManager.getUserStyle().edgeType);
         Log.d(TAG, "background_color  = " + background_color + " original =" + captioningManager.getUserStyle().backgroundColor);
         Log.d(TAG, "background_opacity  = " + background_opacity + " original =" + captioningManager.getUserStyle().backgroundColor);
      } else {
         Log.d(TAG, "Device is < API 19.  use defaults");
      }

      // Override status and track with settings saved by this app
      int captionStatus = preferences.getInt(SHAREDPREF_CC_STATUS, -1);
      if (captionStatus != -1) {
         Log.d(TAG, "Shared preferences status :" + STATUS.values()[captionStatus]);
         status = STATUS.values()[captionStatus];
      }
      String savedLanguage = preferences.getString(SHAREDPREF_CC_LANGUAGE, null);
      // Defaults to savedLanguage, so a track saved without an id gets the language as its id.
      String trackID = preferences.getString(SHAREDPREF_CC_TRACK_ID, savedLanguage);
      if (savedLanguage != null) {
         Log.d(TAG, "Shared preferences Language: " + savedLanguage);
         track = new LanguageTrack(savedLanguage, trackID);
      }

   }

   /**
    * Persists both values immediately so init can restore them in place of the system captioning
    * state.
    */
   public void setStatus(STATUS status, LanguageTrack track) {
      this.status = status;
      this.track = track;

      // Each put is its own edit followed by a synchronous commit, so the preferences file is
      // written up to three times per call.
      preferences.edit().putInt(SHAREDPREF_CC_STATUS, status.ordinal()).commit();
      if (track != null) {
         preferences.edit().putString(SHAREDPREF_CC_LANGUAGE, track.getLanguage()).commit();
         preferences.edit().putString(SHAREDPREF_CC_TRACK_ID, track.getId()).commit();
      } else {
         // Putting null removes the key, so the next init finds no saved language and keeps the
         // track derived from the system locale.
         preferences.edit().putString(SHAREDPREF_CC_LANGUAGE, null).commit();
         preferences.edit().putString(SHAREDPREF_CC_TRACK_ID, null).commit();
      }
   }

   @Override public STATUS getStatus() {
      return status;
   }

   @Override public LanguageTrack getCaptionTrack() {
      return track;
   }

   @Override public COLOR getFont_color() {
      return font_color;
   }

   @Override public FONT_FAMILY getFont_family() {
      return font_family;
   }

   @Override public FONT_SCALE getFont_scale_percentage() {
      return font_scale_percentage;
   }

   @Override public OPACITY getFont_opacity() {
      return font_opacity;
   }

   @Override public FONT_EDGE_TYPE getFont_edge_type() {
      return font_edge_type;
   }

   @Override public COLOR getBackground_color() {
      return background_color;
   }

   @Override public OPACITY getBackground_opacity() {
      return background_opacity;
   }

   /**
    * Multiplies by 100 and truncates, then maps only exact steps. For example, 0.25 gives 25,
    * which maps to FIFTY_PERCENT, and 1.5 gives 150, which maps to ONE_HUNDRED_FIFTY_PERCENT.
    * Anything else between 51 and the listed steps, such as 0.75 giving 75, falls back to
    * ONE_HUNDRED_PERCENT.
    */
   private FONT_SCALE translateFontScale(float googleSize) {
      FONT_SCALE retval = FONT_SCALE.ONE_HUNDRED_PERCENT;
      int g = (int) (googleSize * 100f);

      if (g <= 50) {
         retval = FONT_SCALE.FIFTY_PERCENT;
      } else if (g == 100) {
         retval = FONT_SCALE.ONE_HUNDRED_PERCENT;
      } else if (g == 150) {
         retval = FONT_SCALE.ONE_HUNDRED_FIFTY_PERCENT;
      } else if (g == 200) {
         retval = FONT_SCALE.TWO_HUNDRED_PERCENT;
      }
      return retval;
   }

   private COLOR translateColor(int googleColor) {

      // Forcing alpha to 0xFF lets a semi-transparent color match the opaque Color constants; for
      // example, 0x99FF0000 becomes 0xFFFF0000, which equals Color.RED. Colors that match none of
      // the checks map to BLACK.
      int color = googleColor | 0XFF000000;
      COLOR retVal = COLOR.BLACK;

      if (color == Color.WHITE) {
         retVal = COLOR.WHITE;
      } else if (color == Color.BLACK) {
         retVal = COLOR.BLACK;
      } else if (color == Color.RED) {
         retVal = COLOR.RED;
      } else if (color == Color.GREEN) {
         retVal = COLOR.GREEN;
      } else if (color == Color.CYAN) {
         retVal = COLOR.CYAN;
      } else if (color == Color.YELLOW) {
         retVal = COLOR.YELLOW;
      } else if (color == Color.BLUE) {
         retVal = COLOR.BLUE;
      } else if (color == Color.MAGENTA) {
         retVal = COLOR.MAGENTA;
      }
      return retVal;

   }

   private FONT_EDGE_TYPE translateEdgeType(int googleType) {

      FONT_EDGE_TYPE retVal = FONT_EDGE_TYPE.NONE;

      // Any value not listed, including EDGE_TYPE_NONE, leaves the NONE default.
      switch (googleType) {
      case CaptioningManager.CaptionStyle.EDGE_TYPE_UNSPECIFIED:
         retVal = FONT_EDGE_TYPE.NONE;
         break;
      case CaptioningManager.CaptionStyle.EDGE_TYPE_OUTLINE:
         retVal = FONT_EDGE_TYPE.UNIFORM;
         break;
      case CaptioningManager.CaptionStyle.EDGE_TYPE_DROP_SHADOW:
         retVal = FONT_EDGE_TYPE.DROP_SHADOW;
         break;
      case CaptioningManager.CaptionStyle.EDGE_TYPE_RAISED:
         retVal = FONT_EDGE_TYPE.RAISED;
         break;
      case CaptioningManager.CaptionStyle.EDGE_TYPE_DEPRESSED:
         retVal = FONT_EDGE_TYPE.DEPRESSED;
         break;
      default:
         break;
      }
      return retVal;
   }

   private OPACITY extractOpacity(int googleColor) {

      OPACITY retVal = OPACITY.OPAQUE;
      // The unsigned shift yields the alpha byte as 0 to 255. Values from 1 to 153 (0x99) map to
      // SEMI_TRANSPARENT. A value of 0 and values from 154 to 255 both stay OPAQUE; for example,
      // 0x80 is 128, which maps to SEMI_TRANSPARENT.
      int opacity = (googleColor & 0xFF000000) >>> 24;
      if (opacity > 0 && opacity <= 153) {
         retVal = OPACITY.SEMI_TRANSPARENT;
      }
      return retVal;
   }

   private FONT_FAMILY translateTypeFace(Typeface type) {
      FONT_FAMILY retVal = FONT_FAMILY.DEFAULT;

      // Compares against the system typeface constants, so a null or custom typeface maps to
      // DEFAULT.
      if (Typeface.MONOSPACE.equals(type)) {
         retVal = FONT_FAMILY.MONOSPACE;
      } else if (Typeface.SANS_SERIF.equals(type)) {
         retVal = FONT_FAMILY.SANS_SERIF;
      } else if (Typeface.SERIF.equals(type)) {
         retVal = FONT_FAMILY.SERIF;
      }
      return retVal;
   }

}
