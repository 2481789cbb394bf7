// Stand-in for the ycloud video SDK's spectrum analyser (com.ycloud.audio), which no registry serves:
// a plain discrete Fourier transform of the last fftSize 16-bit samples fed to it (little-endian,
// the channels mixed), each bin's magnitude, scaled to 0..1 by the largest when normalized.
package com.ycloud.audio;

public class FFTProcessor {
    private int fftSize = 1024;
    private boolean normalize;
    private float[] samples = new float[fftSize];
    private int count;

    public void setFftSize(int size) {
        fftSize = Math.max(2, size);
        samples = new float[fftSize];
        count = 0;
    }

    public void setNormalize(boolean normalize) {
        this.normalize = normalize;
    }

    public void feed(byte[] pcm, int offset, int length, int channels) {
        int frameBytes = 2 * Math.max(1, channels);
        for (int i = offset; i + frameBytes <= offset + length; i += frameBytes) {
            float sum = 0;
            for (int c = 0; c < frameBytes; c += 2) {
                sum += (short) ((pcm[i + c] & 0xff) | (pcm[i + c + 1] << 8)) / 32768f;
            }
            System.arraycopy(samples, 1, samples, 0, fftSize - 1);
            samples[fftSize - 1] = sum / (frameBytes / 2);
            count = Math.min(fftSize, count + 1);
        }
    }

    /** The magnitudes of the first size bins (0 for none fed). */
    public void getFrequencyData(float[] out, int size) {
        float max = 0;
        int n = Math.min(size, out.length);
        for (int k = 0; k < n; k++) {
            double re = 0, im = 0;
            if (count > 0) {
                for (int t = 0; t < fftSize; t++) {
                    double angle = -2 * Math.PI * k * t / fftSize;
                    re += samples[t] * Math.cos(angle);
                    im += samples[t] * Math.sin(angle);
                }
            }
            out[k] = (float) Math.hypot(re, im);
            max = Math.max(max, out[k]);
        }
        if (normalize && max > 0) {
            for (int k = 0; k < n; k++) {
                out[k] /= max;
            }
        }
    }

    public void release() {
        count = 0;
    }
}
