/*
 * Payload types Gson fills by field name; keys missing from an answer leave the nullable texts
 * null.
 */
package com.fennevio.data.model

/** A character or staff member of a series, with the role they have there. */
class Person(val name: String?, val role: String?)

class Series(val id: Long, val title: String?, val year: Int?)

class User(val id: Long, val name: String?, val about: String?)

class News(val id: Long, val title: String?, val text: String?)
