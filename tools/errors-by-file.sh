#!/usr/bin/env bash
# Compiles every source file (src/main/java, stubs/, the R classes; the exclude list ignored) and
# prints the compiler's errors grouped by file, with a count per file, most errors first.
# Usage: bash tools/errors-by-file.sh [-v]   (-v also prints each error line)
set -uo pipefail
cd "$(dirname "$0")/.."
T=target
mvn -B -q generate-sources dependency:build-classpath -Dmdep.outputFile=$T/classpath.txt >$T/errors-setup.log 2>&1 \
  || { cat $T/errors-setup.log; exit 1; }
rm -rf $T/all-classes; mkdir -p $T/all-classes
find src/main/java stubs $T/generated-sources/aapt -name '*.java' 2>/dev/null > $T/all-sources.txt
# Java, with the Kotlin file's classes from the last Kotlin run if there are any
javac -d $T/all-classes -cp "$T/classes:$(cat $T/classpath.txt)" -proc:none -nowarn -encoding UTF-8 \
  -Xmaxerrs 1000000 --release 17 @$T/all-sources.txt > $T/all-errors.txt 2>&1
# Kotlin, on its own (it reads the Java sources)
mvn -B -q compile -Dkotlin.phase=compile \
  >> $T/all-errors.txt 2>&1
grep -E '^(src/main/java|stubs)/[^:]+\.java:[0-9]+: error:' $T/all-errors.txt | cut -d: -f1 > $T/err-files.txt
grep -oE '^\[ERROR\] (e: )?file://[^ ]+\.kt:[0-9]+' $T/all-errors.txt | sed -E 's#.*file://'"$PWD"'/##; s#:[0-9]+$##' >> $T/err-files.txt
sort $T/err-files.txt | uniq -c | sort -rn
echo "files with errors: $(sort -u $T/err-files.txt | wc -l); errors: $(wc -l < $T/err-files.txt)"
[ "${1:-}" = -v ] && grep -E 'error:|\[ERROR\] (e: )?file:' $T/all-errors.txt
exit 0
