/*
 * Holds a latitude and a longitude as nullable Doubles. Each chaining method sets one of them and
 * returns this.
 */
package io.swagger.client.model;

public class GeoPointDTO {
    private Double latitude;
    private Double longitude;

    public GeoPointDTO latitude(Double latitude) { this.latitude = latitude; return this; }
    public GeoPointDTO longitude(Double longitude) { this.longitude = longitude; return this; }
}
