/*
 * Holds one charging entry that Jackson reads from JSON: counts of total and free spots, plus an
 * address and a name. Unknown JSON properties are ignored. The setters turn a JSON null for
 * address or name into an empty string.
 */
package de.fenvonia.flinkster.api.hal3.model.freefloat.charging;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Extra properties in the response are skipped instead of failing deserialization.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Value {
        private static final String DEFAULT_NAME = "";
        private static final String DEFAULT_ADDRESS = "";
        /**
         * Kept as a primitive long, so it reads 0 when the JSON has no spots property; the
         * accessors box it to Long. freeSpots works the same way.
         */
        @JsonProperty("spots")
        private long spots;
        @JsonProperty("freeSpots")
        private long freeSpots;
        @JsonProperty("address")
        private String address;
        @JsonProperty("name")
        private String name;

        @JsonProperty("spots")
        public Long getSpots() {
            return spots;
        }

        @JsonProperty("spots")
        public void setSpots(Long spots) {
            this.spots = spots;
        }

        @JsonProperty("freeSpots")
        public Long getFreeSpots() {
            return freeSpots;
        }

        @JsonProperty("freeSpots")
        public void setFreeSpots(Long freeSpots) {
            this.freeSpots = freeSpots;
        }

        @JsonProperty("address")
        public String getAddress() {
            return address;
        }

        @JsonProperty("address")
        public void setAddress(String address) {
            // A JSON null becomes the empty default, so once this setter has run, getAddress does
            // not return null. If the property never appears, the field stays null.
            if (address == null) {
                this.address = DEFAULT_ADDRESS;
            } else {
                this.address = address;
            }
        }

        @JsonProperty("name")
        public String getName() {
            return name;
        }

        @JsonProperty("name")
        public void setName(String name) {
            if (name == null) {
                this.name = DEFAULT_NAME;
            } else {
                this.name = name;
            }
        }
    }
