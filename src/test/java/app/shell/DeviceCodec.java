package app.shell;

import android.graphics.SurfaceTexture;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.view.Surface;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaCodec;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;

/**
 * The tests' device's video encoder: Robolectric's codec, with an input surface, and with the H.264
 * parameter sets (csd-0, the sequence parameter set, and csd-1, the picture parameter set, for the
 * size asked) in an encoder's output format, as an encoder gives them. The frames the EGL driver
 * posts to the input surface come out as output buffers: first one flagged as codec config holding
 * both parameter sets, then a slice for each frame, an IDR picture first and P pictures after.
 */
@Implements(MediaCodec.class)
public class DeviceCodec extends ShadowMediaCodec {
    /** An I slice takes a byte for each macroblock, more than Robolectric's buffers hold. */
    private static final int BUFFER_SIZE = 64 * 1024;

    private boolean encoder;
    private Surface input;
    /** Frames of the input surface encoded so far, or -1 before the parameter sets are. */
    private int frames = -1;

    @Override
    @Implementation
    protected void __constructor__(String name, boolean nameIsType, boolean encoder) {
        this.encoder = encoder;
        if (encoder)
            addEncoder(name, new CodecConfig(BUFFER_SIZE, BUFFER_SIZE, (in, out) -> out.put(in)));
        super.__constructor__(name, nameIsType, encoder);
    }

    @Implementation
    protected Surface createInputSurface() {
        return input = new Surface(new SurfaceTexture(0));
    }

    /** Encodes what was posted to the input surface since the last call, then dequeues as Robolectric does. */
    @Override
    @Implementation
    protected int native_dequeueOutputBuffer(MediaCodec.BufferInfo info, long timeoutUs) {
        if (input != null) {
            MediaFormat format = getOutputFormat();
            if (frames < 0) {
                byte[] sps = format.getByteBuffer("csd-0").array(), pps = format.getByteBuffer("csd-1").array();
                if (queue(ByteBuffer.allocate(sps.length + pps.length).put(sps).put(pps).array(), MediaCodec.BUFFER_FLAG_CODEC_CONFIG))
                    frames = 0;
            }
            int posted = ((egl.EglDriver) javax.microedition.khronos.egl.EGLContext.getEGL()).framesPosted(input);
            while (frames >= 0 && frames < posted
                    && queue(slice(frames, format.getInteger(MediaFormat.KEY_WIDTH), format.getInteger(MediaFormat.KEY_HEIGHT)), 0))
                frames++;
        }
        return super.native_dequeueOutputBuffer(info, timeoutUs);
    }

    /** Hands the data to the codec in a free input buffer, to come out as it went in; false when none is free. */
    private boolean queue(byte[] data, int flags) {
        int index = native_dequeueInputBuffer(0);
        if (index < 0)
            return false;
        getBuffer(true, index).clear().put(data);
        native_queueInputBuffer(index, 0, data.length, 0, flags);
        return true;
    }

    @Override
    @Implementation
    protected MediaFormat getOutputFormat() {
        MediaFormat format = super.getOutputFormat();
        if (encoder && MediaFormat.MIMETYPE_VIDEO_AVC.equals(format.getString(MediaFormat.KEY_MIME)) && !format.containsKey("csd-0")) {
            format.setByteBuffer("csd-0", ByteBuffer.wrap(sps(format.getInteger(MediaFormat.KEY_WIDTH), format.getInteger(MediaFormat.KEY_HEIGHT))));
            StringBuilder pps = new StringBuilder();
            ue(pps, 0); // pic_parameter_set_id
            ue(pps, 0); // seq_parameter_set_id
            pps.append("00"); // CAVLC, no bottom field order
            ue(pps, 0); // one slice group
            ue(pps, 0); // one reference in list 0
            ue(pps, 0); // and in list 1
            pps.append("000"); // no weighted prediction
            pps.append("111"); // QP, QS and chroma offsets 0, as se(0)
            pps.append("100"); // deblocking control present, no constrained intra, no redundant pictures
            format.setByteBuffer("csd-1", ByteBuffer.wrap(nal(0x68, pps)));
        }
        return format;
    }

    /** A constrained baseline sequence parameter set for that size, in macroblocks cropped to the pixels. */
    private static byte[] sps(int width, int height) {
        int mbWide = (width + 15) / 16, mbHigh = (height + 15) / 16, cropRight = mbWide * 16 - width, cropBottom = mbHigh * 16 - height;
        int[][] levels = {{99, 10}, {396, 20}, {792, 21}, {1620, 30}, {3600, 31}, {5120, 32}, {8192, 40}, {8704, 42}, {22080, 50}};
        int level = 51;
        for (int i = levels.length - 1; i >= 0; i--)
            if (mbWide * mbHigh <= levels[i][0])
                level = levels[i][1];
        StringBuilder bits = new StringBuilder();
        u(bits, 8, 66); // profile_idc: baseline
        u(bits, 8, 0xC0); // constraint_set0 and 1: constrained baseline
        u(bits, 8, level);
        ue(bits, 0); // seq_parameter_set_id
        ue(bits, 0); // log2_max_frame_num_minus4
        ue(bits, 2); // pic_order_cnt_type
        ue(bits, 1); // max_num_ref_frames
        bits.append('0'); // no gaps in frame_num
        ue(bits, mbWide - 1);
        ue(bits, mbHigh - 1);
        bits.append("11"); // frame_mbs_only, direct_8x8_inference
        bits.append(cropRight + cropBottom > 0 ? '1' : '0');
        if (cropRight + cropBottom > 0) {
            // 4:2:0 crops in units of two pixels
            ue(bits, 0);
            ue(bits, cropRight / 2);
            ue(bits, 0);
            ue(bits, cropBottom / 2);
        }
        bits.append('0'); // no VUI
        return nal(0x67, bits);
    }

    /**
     * Frame n as one slice: for the first, an IDR picture of flat grey (each macroblock predicted
     * from DC with no residual); after it, P pictures that skip every macroblock.
     */
    private static byte[] slice(int n, int width, int height) {
        int macroblocks = (width + 15) / 16 * ((height + 15) / 16);
        StringBuilder bits = new StringBuilder();
        ue(bits, 0); // first_mb_in_slice
        ue(bits, n == 0 ? 7 : 5); // slice_type: I or P, for the whole picture
        ue(bits, 0); // pic_parameter_set_id
        u(bits, 4, n % 16); // frame_num
        if (n == 0)
            ue(bits, 0); // idr_pic_id
        else
            bits.append("00"); // no reference count override, no reference list modification
        bits.append(n == 0 ? "00" : "0"); // reference marking: keep prior pictures, short term; or sliding window
        bits.append('1'); // slice_qp_delta, as se(0)
        ue(bits, 1); // deblocking off
        if (n == 0)
            for (int i = 0; i < macroblocks; i++)
                bits.append("00100111"); // mb_type I_16x16 with DC prediction and no coded blocks, chroma DC, mb_qp_delta 0, no DC coefficients
        else
            ue(bits, macroblocks); // mb_skip_run
        return nal(n == 0 ? 0x65 : 0x41, bits);
    }

    private static void u(StringBuilder bits, int n, int value) {
        for (int i = n - 1; i >= 0; i--)
            bits.append((value >> i) & 1);
    }

    /** Exp-Golomb code of an unsigned value. */
    private static void ue(StringBuilder bits, int value) {
        String code = Integer.toBinaryString(value + 1);
        bits.append("0".repeat(code.length() - 1)).append(code);
    }

    /** A start code, the NAL header and the payload with its stop bit and emulation prevention. */
    private static byte[] nal(int header, StringBuilder bits) {
        bits.append('1');
        while (bits.length() % 8 != 0)
            bits.append('0');
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes(new byte[]{0, 0, 0, 1, (byte) header});
        int zeros = 0;
        for (int i = 0; i < bits.length(); i += 8) {
            int b = Integer.parseInt(bits.substring(i, i + 8), 2);
            if (zeros >= 2 && b <= 3) {
                out.write(3);
                zeros = 0;
            }
            out.write(b);
            zeros = b == 0 ? zeros + 1 : 0;
        }
        return out.toByteArray();
    }
}
