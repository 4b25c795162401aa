/*
 * An empty class with no fields or methods, so it carries no state.
 */
package com.elvelix.social.entities;

public class FbProfileProperties {}
