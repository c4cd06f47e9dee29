/*
 * Refers to a country by its Long id alone, set through a chaining method.
 */
package io.swagger.client.model;

public class CountryDTO {
    private Long id;

    public CountryDTO id(Long id) { this.id = id; return this; }
}
