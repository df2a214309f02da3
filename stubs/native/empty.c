/* Stand-in for vendor native libraries that no registry serves, built by tools/native-stubs.sh into
 * target/native under each library's name: libvoiceRecog.so (loaded by com.renretia.api.DeviceAPI, the "blue"
 * camera) and the ffmpeg and bpDecoder libraries loaded by com.example.serverudp.bznzAVActivity (the intercom).
 * It is empty: System.loadLibrary succeeds, and a native method of those libraries, if called, still throws
 * UnsatisfiedLinkError. */
