/*
 * Stand-in for the maker's app-store network library (com.vivo.libs.net), which no registry
 * serves; in the maker's build that library's own class is linked instead.
 */
package com.vivo.libs.net;

/**
 * Turns a response body into the object that NetConnectTask.getParsedObj() returns.
 */
public abstract class ParserFactory {

    public abstract Object parseData(String json);
}
