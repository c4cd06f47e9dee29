/*
 * Reference to an application that carries only an id, set through a chainable setter.
 */
package io.swagger.client.model;

public class ApplicationDTO {
    private Long id;

    public ApplicationDTO id(Long id) { this.id = id; return this; }
}
