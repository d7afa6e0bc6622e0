/* Placeholder until the libmad glue is written (issue 3). */
#include <jni.h>
