package com.bridanix.merchant.wrappers;

public class DahuaConstants {

    public enum StreamType {
        MAIN_STREAM,        //Main stream
        EXTRA_STREAM_1,     //First extra stream
        EXTRA_STREAM_2;     //Second extra stream

        /**Method to get the value of the stream type as an integer**/
        public int value() {
            // Values are 1-based: MAIN_STREAM gives 1, EXTRA_STREAM_2 gives 3. Reordering the
            // constants changes every value.
            return ordinal() + 1;
        }
    }
    public enum StreamQuality {
        WORST,                  //Worst
        SUPER_LOW,
        LOW,
        MEDIUM,
        CORRECT,
        BEST;                   //Best stream

        /**Method to get the value of the stream quality as an integer**/
        public int value() {
            // Values run 1 to 6, WORST being 1 and BEST 6, so declaration order is the scale.
            return ordinal() + 1;
        }
    }

}
