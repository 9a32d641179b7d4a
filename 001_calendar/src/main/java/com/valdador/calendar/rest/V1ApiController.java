/*
 * Abstract base that declares the /api/v1 path prefix and JSON output for controller subclasses.
 */
package com.valdador.calendar.rest;

import org.springframework.web.bind.annotation.RequestMapping;

@RequestMapping(value = "/api/v1", produces = "application/json")
public abstract class V1ApiController {
}
