// Stand-in for Fyber's RequestError: a type only.
package com.fyber.errors;

public class RequestError {
}
