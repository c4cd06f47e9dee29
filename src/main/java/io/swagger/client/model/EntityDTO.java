/*
 * Refers to an entity by its Long id alone, set through a chaining method.
 */
package io.swagger.client.model;

public class EntityDTO {
    private Long id;

    public EntityDTO id(Long id) { this.id = id; return this; }
}
