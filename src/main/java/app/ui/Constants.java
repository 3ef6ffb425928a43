package app.ui;

/** IntConstants with the type codes under the ALT_ names that AppMain.propertyTypes uses. */
public interface Constants extends IntConstants {
   Integer ALT_0 = INDEX_0;
   Integer ALT_1 = INDEX_1;
   Integer ALT_2 = INDEX_2;
   Integer ALT_3 = INDEX_3;
   Integer ALT_4 = INDEX_4;
   Integer ALT_5 = INDEX_5;
   Integer ALT_6 = INDEX_6;
   Integer ALT_7 = INDEX_7;
   Integer ALT_8 = INDEX_8;
   Integer ALT_9 = INDEX_9;
   Integer ALT_10 = INDEX_10;
   Integer ALT_11 = INDEX_11;
   Integer ALT_12 = INDEX_12;
   Integer ALT_13 = INDEX_13;
   Integer ALT_14 = INDEX_14;
   Integer ALT_15 = INDEX_15;
   Integer ALT_16 = INDEX_16;
   Integer ALT_17 = INDEX_17;
   Integer ALT_18 = INDEX_18;
   Integer ALT_19 = INDEX_19;
   Integer ALT_20 = INDEX_20;
   Integer ALT_21 = INDEX_21;
   Integer ALT_22 = INDEX_22;
}
