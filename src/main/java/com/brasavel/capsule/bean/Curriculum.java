package com.brasavel.capsule.bean;

/**
 * Response type for an ApiEnum endpoint; no screen reads its fields.
 */
public class Curriculum {
}
