/*
 * JNI glue for com.prilelin.MP3Decoder over libmad: a streaming MP3 decoder. Each DecoderAudio
 * call adds a chunk of the stream, decodes every whole frame it has and keeps the partial frame
 * for the next call. The output is 16-bit interleaved stereo (a mono stream is doubled), so
 * getAudioSamplerate counts output samples per second of both channels: twice the stream's rate,
 * which the caller halves for its stereo AudioTrack. initDecoder is static: one decoder at a time.
 */
#include <jni.h>
#include <mad.h>
#include <pthread.h>
#include <string.h>

#define INPUT_SIZE 16384

static struct mad_stream stream;
static struct mad_frame frame;
static struct mad_synth synth;
static unsigned char input[INPUT_SIZE + MAD_BUFFER_GUARD];
static size_t input_len;
static int samplerate;
static int ready;
static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;

static short scale(mad_fixed_t sample)
{
	sample += (1L << (MAD_F_FRACBITS - 16));
	if (sample >= MAD_F_ONE)
		sample = MAD_F_ONE - 1;
	else if (sample < -MAD_F_ONE)
		sample = -MAD_F_ONE;
	return (short) (sample >> (MAD_F_FRACBITS + 1 - 16));
}

static void finish(void)
{
	if (ready) {
		mad_synth_finish(&synth);
		mad_frame_finish(&frame);
		mad_stream_finish(&stream);
		ready = 0;
	}
}

JNIEXPORT jint JNICALL Java_com_prilelin_MP3Decoder_initDecoder(JNIEnv *env, jclass cls)
{
	pthread_mutex_lock(&lock);
	finish();
	mad_stream_init(&stream);
	mad_frame_init(&frame);
	mad_synth_init(&synth);
	input_len = 0;
	samplerate = 0;
	ready = 1;
	pthread_mutex_unlock(&lock);
	return 0;
}

JNIEXPORT jint JNICALL Java_com_prilelin_MP3Decoder_getAudioSamplerate(JNIEnv *env, jobject self)
{
	return samplerate * 2;
}

JNIEXPORT jint JNICALL Java_com_prilelin_MP3Decoder_DecoderAudio(JNIEnv *env, jobject self,
		jbyteArray in, jint len, jshortArray out, jint max)
{
	jint count = 0;
	jshort *pcm;

	pthread_mutex_lock(&lock);
	if (!ready || out == NULL) {
		pthread_mutex_unlock(&lock);
		return 0;
	}
	if (in != NULL && len > 0) {
		if (len > (*env)->GetArrayLength(env, in))
			len = (*env)->GetArrayLength(env, in);
		if (len > INPUT_SIZE)
			len = INPUT_SIZE;
		if (input_len + len > INPUT_SIZE) {
			/* No frame fits in what is kept: drop the oldest bytes and resynchronise. */
			size_t drop = input_len + len - INPUT_SIZE;
			memmove(input, input + drop, input_len - drop);
			input_len -= drop;
		}
		(*env)->GetByteArrayRegion(env, in, 0, len, (jbyte *) input + input_len);
		input_len += len;
	}
	if (max > (*env)->GetArrayLength(env, out))
		max = (*env)->GetArrayLength(env, out);
	pcm = (*env)->GetShortArrayElements(env, out, NULL);

	mad_stream_buffer(&stream, input, input_len);
	/* Whole frames only while a frame's samples (at most 1152 per channel) still fit. */
	while (count + 1152 * 2 <= max) {
		unsigned int i;
		if (mad_frame_decode(&frame, &stream)) {
			if (MAD_RECOVERABLE(stream.error))
				continue;
			break; /* MAD_ERROR_BUFLEN: the rest of the frame comes with the next chunk */
		}
		mad_synth_frame(&synth, &frame);
		samplerate = synth.pcm.samplerate;
		for (i = 0; i < synth.pcm.length; i++) {
			pcm[count++] = scale(synth.pcm.samples[0][i]);
			pcm[count++] = scale(synth.pcm.samples[synth.pcm.channels == 2 ? 1 : 0][i]);
		}
	}
	/* Keep the undecoded rest (the partial frame) for the next call. */
	if (stream.next_frame != NULL) {
		input_len = stream.bufend - stream.next_frame;
		memmove(input, stream.next_frame, input_len);
	}

	(*env)->ReleaseShortArrayElements(env, out, pcm, 0);
	pthread_mutex_unlock(&lock);
	return count;
}

JNIEXPORT jint JNICALL Java_com_prilelin_MP3Decoder_closeDecoder(JNIEnv *env, jobject self)
{
	pthread_mutex_lock(&lock);
	finish();
	pthread_mutex_unlock(&lock);
	return 0;
}
