#!/bin/sh
# writes each argument to stderr, one a line, and 100000 bytes to stdout
for a in "$@"; do echo "$a" >&2; done
head -c 100000 /dev/zero | tr '\0' '\n'
