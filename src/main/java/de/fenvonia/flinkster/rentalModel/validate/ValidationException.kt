/*
 * Unchecked exception that carries only a message, raised when validation fails.
 */
package de.fenvonia.flinkster.rentalModel.validate

class ValidationException(message: String) : RuntimeException(message)
