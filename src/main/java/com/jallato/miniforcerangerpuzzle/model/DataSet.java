/*
 * Declares a configuration record of string, string-array and flag fields with no behavior, as an
 * inner class of DataSet.
 */
package com.jallato.miniforcerangerpuzzle.model;

public final class DataSet {

    public class Config {
        public String bg;
        public String pb;
        public String[] ads;
        public String[][] apps;

        public boolean ac, ps;
    }

}
