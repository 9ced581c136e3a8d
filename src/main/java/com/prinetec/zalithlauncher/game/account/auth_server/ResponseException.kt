/*
 * Runtime exception that carries a server's response message and also uses it as the exception
 * message.
 */
package com.prinetec.zalithlauncher.game.account.auth_server

class ResponseException(val responseMessage: String) : RuntimeException(responseMessage)
