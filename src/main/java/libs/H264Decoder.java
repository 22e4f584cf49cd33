package libs;

/** The H.264 decoder fed frames as they come (CRVideoDecoder.decodeFrame). */
public class H264Decoder extends CRVideoDecoder6 {
}
