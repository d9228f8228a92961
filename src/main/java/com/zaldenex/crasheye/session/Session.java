package com.zaldenex.crasheye.session;

/**
 * A stored session record, kept by SessionRepository.
 */
public class Session {
}
