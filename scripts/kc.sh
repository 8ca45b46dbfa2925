#!/usr/bin/env bash
# lead's compile helper: mvn compile, summarise Kotlin/Java errors per file
cd /work/main && APP_RES=${APP_RES:-/tmp/res-min} mvn -B -ntp compile > /tmp/kc.log 2>&1
grep -E "^\[ERROR\] /work/main/(target/src-main|stubs)/[^:]*: \(" /tmp/kc.log | sed "s|.*src-main/||" | sort -u > /tmp/kc.err
echo "errors: $(wc -l < /tmp/kc.err)"
grep -E "BUILD SUCCESS" /tmp/kc.log
