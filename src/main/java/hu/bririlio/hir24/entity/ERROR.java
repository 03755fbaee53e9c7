/*
 * Lists the result codes: no error, or an HTTP, JSON or unknown failure.
 */
package hu.bririlio.hir24.entity;

public enum ERROR {
    NO_ERROR, HTTP_ERROR, JSON_ERROR, UNKNOWN_ERROR
}
