#!/bin/sh
# writes each argument to stderr, one a line
for a in "$@"; do echo "$a" >&2; done
