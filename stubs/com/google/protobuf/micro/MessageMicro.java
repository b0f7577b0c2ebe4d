// Stand-in for protobuf-micro's com.google.protobuf.micro.MessageMicro (not served by Maven Central):
// the base type of the messages the cache keeps. The cache needs none of its members.
package com.google.protobuf.micro;

/**
 * Empty here; protobuf-micro's class declares serialization methods.
 */
public abstract class MessageMicro {
}
