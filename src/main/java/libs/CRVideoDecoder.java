/*
 * Creates a video decoder chosen by a stored preference and converts one encoded frame into a
 * caller-supplied RGB buffer. The static decodeFrame picks one of two paths from the decoder's
 * runtime type. On the VideoDecoder path, the payload is copied behind a 28-byte little-endian
 * header into a per-instance 2 MiB buffer before decoding. On every other path, the decoder is
 * cast to CRVideoDecoder6 and given the frame's own array, and it may be recreated on the first
 * frame. decoder_create resets mFirstDecodeFrame, so it should run before frames of a new stream.
 */
package libs;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.jalnotro.ah264decode.util.Frame;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import junit.framework.Assert;

public abstract class CRVideoDecoder
{
    /**
     * A stored int of 1 selects VideoDecoder; any other value, or no stored value (default 0),
     * selects H264Decoder.
     */
    public static final String KEY_FFMPEG_DECODE_STATUS = "key_ffmpeg_decode_status";
    
    public static final int DECODE_SUCCESS = 0;
    
    public static final int DECODE_ERROR_SUCCESS = 0;
    public static final int DECODE_ERROR_CREATEBITMAP = 1;
    public static final int DECODE_ERROR_COPYPIXEL = -2;
    public static final int DECODE_ERROR_TOO_LARGE_FRAME = -3;
    
    /**
     * Only the CRVideoDecoder6 path reads and clears this flag; the VideoDecoder path leaves it
     * unchanged.
     */
    public boolean mFirstDecodeFrame = true;
    
    public abstract int decoder_decode(Object decodeParam);
    
    /**
     * Ignores createParam, re-arms the first-frame size check and returns 0.
     */
    public int decoder_create(Object createParam)
    {
        mFirstDecodeFrame = true;
        return 0;
    }
    
    public static CRVideoDecoder createInstance(Context context)
    {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        int ffmpegDecodeStatus = preferences.getInt(KEY_FFMPEG_DECODE_STATUS, 0);
        
        if( ffmpegDecodeStatus == 1 )
        {
            return new VideoDecoder();
        }
        else
        {
            return new H264Decoder();
        }
    }
    
    /**
     * Delegates to the static form with this instance.
     */
    public int decodeFrame(Frame aFrame, byte[] rgbBuffer)
    {
        return decodeFrame(this, aFrame, rgbBuffer);
    }
    
    protected static int decodeFrame(CRVideoDecoder decoder, Frame aFrame, byte[] rgbBuffer)
    {
        int nRet = 0;
        
        if( decoder instanceof VideoDecoder )
        { 
            VideoDecoder aDecoder = (VideoDecoder) decoder;
            VideoDecoder.DecodeParam videoDecodeParam = aDecoder.new DecodeParam();
            // Compares length against the space left after offset rather than summing offset and
            // length, so a large offset cannot overflow; for example, offset 10, length 100 and an
            // array of 105 give 100 > 95, which is rejected.
            if( aFrame.offset < 0 || aFrame.length < 0
                    || aFrame.length > aFrame.data.length - aFrame.offset )
            {
                return DECODE_ERROR_TOO_LARGE_FRAME;
            }

            // write a frame header in front of the frame data
            if( aFrame.length < decoder.mVideoData.length - VIDEO_FRAME_HEAD_LENGTH )
            {
                // The header takes 3 shorts (6 bytes), 2 bytes, 2 ints (8 bytes) and 1 byte, which
                // is 17 bytes; skipping 11 more brings the payload to position 28, which matches
                // VIDEO_FRAME_HEAD_LENGTH.
                ByteBuffer buf = ByteBuffer.wrap(decoder.mVideoData);
                buf.order(ByteOrder.LITTLE_ENDIAN);
                buf.putShort((short) aFrame.width);
                buf.putShort((short) aFrame.height);
                buf.putShort((short) 1);
                buf.put((byte) 25);
                buf.put((byte) 0);
                buf.putInt(0);
                buf.putInt(0);
                buf.put((byte) 9);
                ((Buffer) buf).position(buf.position() + 11);
                buf.put(aFrame.data, aFrame.offset, aFrame.length);
            }
            else
            {
                // Reached when length is at least 2,097,152 - 28 = 2,097,124 bytes.
                Log.e("Video frame length (%s) exceeds mVideoData lenth on ffmpeg decoding", 
                        "" + aFrame.length);
                return DECODE_ERROR_TOO_LARGE_FRAME;
            }

            videoDecodeParam.buffer = decoder.mVideoData;
            videoDecodeParam.offset = 0;
            // Only the header plus aFrame.length bytes go to the decoder, e.g. length 1000 gives
            // 1028; the payload was copied from aFrame.offset to just after the header.
            videoDecodeParam.length = aFrame.length + VIDEO_FRAME_HEAD_LENGTH;
            videoDecodeParam.keyFrm = aFrame.keyFrmFlg;
            videoDecodeParam.imgRGB = rgbBuffer;
            
            nRet = aDecoder.decoder_decode(videoDecodeParam);
        }
        else
        {
            CRVideoDecoder6 aDecoder6 = (CRVideoDecoder6) decoder;
            Assert.assertTrue( decoder instanceof CRVideoDecoder6 );
            
            // For example, a first frame of 1280x720 triggers reCreate, while 720x576 does not.
            if( decoder.mFirstDecodeFrame )
            {
                // recreate decoder on first frame when it is larger than 720x576
                if( aFrame.width > 720 || aFrame.height > 576 )
                {
                    int result = aDecoder6.reCreate(aFrame.width, aFrame.height);
                    if( result != DECODE_SUCCESS )
                        return DECODE_ERROR_TOO_LARGE_FRAME;
                }
            }
            // Cleared even when no recreation happened, so a later change in frame size never
            // triggers reCreate.
            decoder.mFirstDecodeFrame = false;
            
            if( aFrame.offset < 0 || aFrame.length < 0
                    || aFrame.length > aFrame.data.length - aFrame.offset )
            {
                return DECODE_ERROR_TOO_LARGE_FRAME;
            }
            
            CRVideoDecoder6.DecodeParam decodeParam = aDecoder6.new DecodeParam();
            // The caller's array is passed with its own offset and is not copied; decoded output
            // may fill rgbBuffer from index 0 to its full length.
            decodeParam.buffer = aFrame.data;
            decodeParam.offset = aFrame.offset;
            decodeParam.length = aFrame.length;
            decodeParam.imgRGB = rgbBuffer;
            decodeParam.out_offset = 0;
            decodeParam.out_length = rgbBuffer.length;
            decodeParam.width = aFrame.width;
            decodeParam.height = aFrame.height;
            
            nRet = aDecoder6.decoder_decode(decodeParam);
        }
        
        // The result of decoder_decode is returned unchanged.
        return nRet;
    }
    
    public abstract void decoder_close();
    
    private static final int VIDEO_FRAME_HEAD_LENGTH = 28;
    /**
     * Each decodeFrame call on the VideoDecoder path reuses this buffer of 2,097,152 bytes,
     * overwriting the previous frame's header and payload.
     */
    private byte[] mVideoData = new byte[2*1024*1024];
}
