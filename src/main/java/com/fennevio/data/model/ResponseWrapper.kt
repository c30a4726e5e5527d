package com.fennevio.data.model

/** The envelope of every API answer. */
class ResponseWrapper<T>(val response: T?)
