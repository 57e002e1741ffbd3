/*
 * Pairs an error message with a token; both fields can be reassigned.
 */
package com.jalnoria.eber.models

data class CreateTokenModel(var error: String,
                            var token: String)
