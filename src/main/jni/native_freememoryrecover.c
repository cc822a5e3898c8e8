/*
 * Native side of FreeMemoryRecover: a table of memory blocks held during a clean, and readers of
 * the kernel's process and memory figures.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <unistd.h>

#define CLASS_FN(name) Java_com_garnora_free_1memory_1recover_FreeMemoryRecover_##name

typedef struct {
	char *data;
	size_t size;
} block_t;

/* Handle h is slot h - 1; a slot with no data is free. */
static block_t *blocks;
static int block_count;

static void touch(char *data, size_t size) {
	size_t page = (size_t) sysconf(_SC_PAGESIZE);
	size_t i;
	for (i = 0; i < size; i += page)
		data[i]++;
	data[size - 1]++;
}

static jint hold(jint size) {
	int slot;
	char *data;
	if (size <= 0)
		return 0;
	data = malloc((size_t) size);
	if (data == NULL)
		return 0;
	memset(data, 1, (size_t) size);
	for (slot = 0; slot < block_count && blocks[slot].data != NULL; slot++)
		;
	if (slot == block_count) {
		block_t *grown = realloc(blocks, (block_count + 16) * sizeof(block_t));
		if (grown == NULL) {
			free(data);
			return 0;
		}
		memset(grown + block_count, 0, 16 * sizeof(block_t));
		blocks = grown;
		block_count += 16;
	}
	blocks[slot].data = data;
	blocks[slot].size = (size_t) size;
	return slot + 1;
}

/* Reads the whitespace-separated field (1-based) of a /proc/<pid>/ file; 0 when unreadable. */
static int read_field(int pid, const char *file, int field, long long *value) {
	char path[64], buf[1024], *p, *token, *rest;
	int n = 1;
	FILE *f;
	size_t len;
	snprintf(path, sizeof(path), "/proc/%d/%s", pid, file);
	f = fopen(path, "r");
	if (f == NULL)
		return 0;
	len = fread(buf, 1, sizeof(buf) - 1, f);
	fclose(f);
	buf[len] = '\0';
	p = buf;
	/* In stat the command name, in brackets, may hold spaces: count from its closing bracket. */
	if (strcmp(file, "stat") == 0 && (token = strrchr(buf, ')')) != NULL) {
		p = token + 1;
		n = 3;
	}
	for (token = strtok_r(p, " \n", &rest); token != NULL; token = strtok_r(NULL, " \n", &rest), n++)
		if (n == field) {
			*value = strtoll(token, NULL, 10);
			return 1;
		}
	return 0;
}

/* Reads a comma-separated list of at most max numbers; returns how many. */
static int read_list(const char *path, int max, jint *out) {
	char buf[256], *token, *rest;
	int n = 0;
	FILE *f = fopen(path, "r");
	size_t len;
	if (f == NULL)
		return 0;
	len = fread(buf, 1, sizeof(buf) - 1, f);
	fclose(f);
	buf[len] = '\0';
	for (token = strtok_r(buf, ",\n", &rest); token != NULL && n < max; token = strtok_r(NULL, ",\n", &rest))
		out[n++] = (jint) strtol(token, NULL, 10);
	return n;
}

JNIEXPORT void JNICALL CLASS_FN(freeAllBlocks)(JNIEnv *env, jclass cls) {
	int i;
	for (i = 0; i < block_count; i++)
		free(blocks[i].data);
	free(blocks);
	blocks = NULL;
	block_count = 0;
}

JNIEXPORT jint JNICALL CLASS_FN(allocateBlockFromFields)(JNIEnv *env, jclass cls) {
	jfieldID sizeField = (*env)->GetStaticFieldID(env, cls, "blockSize", "I");
	jfieldID handleField = (*env)->GetStaticFieldID(env, cls, "blockHandle", "I");
	jint handle = hold((*env)->GetStaticIntField(env, cls, sizeField));
	(*env)->SetStaticIntField(env, cls, handleField, handle);
	return handle;
}

JNIEXPORT jint JNICALL CLASS_FN(allocateBlock)(JNIEnv *env, jclass cls, jint size) {
	return hold(size);
}

JNIEXPORT void JNICALL CLASS_FN(freeBlock)(JNIEnv *env, jclass cls, jint handle) {
	if (handle < 1 || handle > block_count)
		return;
	free(blocks[handle - 1].data);
	blocks[handle - 1].data = NULL;
}

JNIEXPORT void JNICALL CLASS_FN(touchBlocks)(JNIEnv *env, jclass cls) {
	int i;
	for (i = 0; i < block_count; i++)
		if (blocks[i].data != NULL)
			touch(blocks[i].data, blocks[i].size);
}

JNIEXPORT jboolean JNICALL CLASS_FN(readRss)(JNIEnv *env, jclass cls, jint count, jintArray pids,
		jintArray rss) {
	jint *pid = (*env)->GetIntArrayElements(env, pids, NULL);
	jint *out = (*env)->GetIntArrayElements(env, rss, NULL);
	jboolean all = JNI_TRUE;
	long long value;
	int i;
	for (i = 0; i < count; i++) {
		if (read_field(pid[i], "statm", 2, &value))
			out[i] = (jint) value;
		else {
			out[i] = 0;
			all = JNI_FALSE;
		}
	}
	(*env)->ReleaseIntArrayElements(env, pids, pid, JNI_ABORT);
	(*env)->ReleaseIntArrayElements(env, rss, out, 0);
	return all;
}

JNIEXPORT jint JNICALL CLASS_FN(readMemoryLimits)(JNIEnv *env, jclass cls, jint max,
		jintArray importances, jintArray pageCounts) {
	jint adj[64], minfree[64];
	int n = read_list("/sys/module/lowmemorykiller/parameters/adj", max < 64 ? max : 64, adj);
	int m = read_list("/sys/module/lowmemorykiller/parameters/minfree", n, minfree);
	if (m < n)
		n = m;
	(*env)->SetIntArrayRegion(env, importances, 0, n, adj);
	(*env)->SetIntArrayRegion(env, pageCounts, 0, n, minfree);
	return n;
}

JNIEXPORT jboolean JNICALL CLASS_FN(readProcessStats)(JNIEnv *env, jclass cls, jint count,
		jintArray pids, jintArray flags, jlongArray memorySize) {
	jint *pid = (*env)->GetIntArrayElements(env, pids, NULL);
	jint *flag = (*env)->GetIntArrayElements(env, flags, NULL);
	jlong *size = (*env)->GetLongArrayElements(env, memorySize, NULL);
	long page = sysconf(_SC_PAGESIZE);
	jboolean all = JNI_TRUE;
	long long value;
	int i;
	for (i = 0; i < count; i++) {
		flag[i] = read_field(pid[i], "stat", 9, &value) ? (jint) value : (all = JNI_FALSE, 0);
		size[i] = read_field(pid[i], "statm", 1, &value) ? (jlong) (value * page) : (all = JNI_FALSE, 0);
	}
	(*env)->ReleaseIntArrayElements(env, pids, pid, JNI_ABORT);
	(*env)->ReleaseIntArrayElements(env, flags, flag, 0);
	(*env)->ReleaseLongArrayElements(env, memorySize, size, 0);
	return all;
}

JNIEXPORT jint JNICALL CLASS_FN(readTotalMemoryKb)(JNIEnv *env, jclass cls) {
	char line[256];
	long kb = 0;
	FILE *f = fopen("/proc/meminfo", "r");
	if (f == NULL)
		return 0;
	while (fgets(line, sizeof(line), f) != NULL)
		if (sscanf(line, "MemTotal: %ld kB", &kb) == 1)
			break;
	fclose(f);
	return (jint) kb;
}
