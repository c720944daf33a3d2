/*
 * Holds a province name and its list of cities, each City carrying only a name. The picker reads
 * names at both levels through getters only.
 */
package com.valredex.bean;

import java.util.List;

/**
 * One province with its cities, for the province and city picker of the authentication screen.
 */
public class ProvinceData {

    private String name;
    private List<City> cities;

    public String getName() {
        return name;
    }

    public List<City> getCities() {
        return cities;
    }

    /**
     * One city of a province.
     */
    public static class City {

        private String name;

        public String getName() {
            return name;
        }
    }
}
