/*
 * Stand-in for the native part of the commercial "Serialio" serial-port library
 * (libjspLux86_64bit.so), which cannot be obtained here.
 *
 * DesktopSerialIOComm's static initializer System.load()s that file from the working
 * directory on 64-bit Linux; if it is missing, the UnsatisfiedLinkError fails the class's
 * initialization and every later port scan. The Java stand-in (stubs/java/Serialio) does its
 * work through jSerialComm and needs nothing native of its own, so this library is empty apart
 * from one marker symbol. The Maven build compiles it into the project root (profile
 * "serialio-native-stub" in pom.xml, Linux amd64 only).
 */

/* Marker so the shared object is not entirely empty. */
const char jsp_stub_marker[] = "Serialio native stand-in: no functions";
