#!/usr/bin/env bash
# Android glue for the Maven build; pom.xml runs it in the `initialize` phase:
#   android.sh <classpath with coursier> "<aar deps>" "<test aar deps>" "<same-version groups>" <maven local repo>
# 0. copies src/main/java and stubs/java (stand-ins for outside SDKs) to target/src, less the files README.md leaves out of the build (the one list of them)
# 1. resolves the AAR graph with coursier: highest version wins, artifact type taken from <packaging>,
#    groups listed in <android.sameVersion> aligned to one version (what Gradle's module metadata does)
# 2. unpacks classes.jar (+ libs/*.jar) of each AAR and the graph's plain jars into target/android/classes
#    (test-only ones, and the AARs Maven itself resolved for Robolectric, into target/android/test-classes)
# 3. rewrites the few aapt2-only constructs in the AARs' res/ that Debian's aapt (v1) rejects
# 4. links src/main/res + all AAR res/ with aapt against framework-res.apk -> target/android/resources.apk,
#    generates R for the app and (from their R.txt) for every library package, compiles them
# 5. starts target/classes and target/test-classes afresh from those (no stale app classes for kapt to see)
#    and writes com/android/tools/test_config.properties so Robolectric loads resources.apk
set -eu
CP=$1; DEPS=$2; TEST_DEPS=$3; SAME=$4; REPO=${5:-$HOME/.m2/repository}
cd "$(dirname "$0")"
T=target/android; LIB=target/android/classes; TLIB=target/android/test-classes; RCLS=target/android/r-classes
FW=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
MANIFEST=src/main/AndroidManifest.xml; APP_RES=src/main/res
if ! command -v aapt >/dev/null || [ ! -f "$FW" ]; then
  echo "android.sh: needs Debian's aapt and framework-res.apk: apt-get install aapt android-framework-res" >&2; exit 1
fi
mkdir -p $T

# ---------- 0: the sources that build: src/main/java less the files that README.md's "Left out of the build" list names ----------
rm -rf target/src; mkdir -p target/src; cp -a src/main/java/. stubs/java/. target/src/
sed -n '/^## Left out of the build/,/^## [^L]/p' README.md | sed -n 's/^- `src\/main\/java\/\([^`]*\)`.*/\1/p' | while read -r f; do rm -rf "target/src/$f"; done

# ---------- 1+2: resolve and unpack (only when the dependency lists or this script changed) ----------
KEY=$(echo "$DEPS|$TEST_DEPS|$SAME|$(ls $T/maven-aars 2>/dev/null)" | cat - "$0" | cksum | cut -d' ' -f1)
if [ "$(cat $T/libs.key 2>/dev/null)" != "$KEY" ]; then
  rm -rf $T/aar $LIB $TLIB $T/resources.apk; mkdir -p $LIB $TLIB; : > $T/aars.txt
  RULES=(); for g in $SAME; do RULES+=(--rule "resolve:SameVersion($g:*)"); done
  cs() { java -cp "$CP" coursier.cli.Coursier fetch -q -A aar,jar --classpath-order --reconciliation '*:*:relaxed' \
           --cache "$REPO/.coursier" "${RULES[@]}" "$@"; }
  cs $DEPS > $T/main.txt & pid=$!
  cs $DEPS $TEST_DEPS > $T/all.txt; wait $pid
  for f in $T/main.txt $T/all.txt; do   # a library published as both .aar and .jar (glide): keep the .aar
    grep '\.aar$' $f | sed 's/\.aar$/.jar/' | grep -vxF -f - $f | awk '!seen[$0]++' > $f.tmp || true; mv $f.tmp $f
  done
  grep -vxF -f $T/main.txt $T/all.txt > $T/test.txt || true
  unpack() { # <file> <classes dir>
    case $1 in
      */org/jetbrains/kotlin/*|*/kotlinx-coroutines-*) ;;   # Maven provides these (pom.xml)
      *.aar) local d=$T/aar/$(basename "$1" .aar); mkdir -p "$d"; unzip -qq -o "$1" -d "$d"
             for j in "$d"/classes.jar "$d"/libs/*.jar; do [ ! -f "$j" ] || unzip -qq -o "$j" -d "$2"; done
             if [ "$2" = $LIB ]; then echo "$d" >> $T/aars.txt; fi ;;
      *.jar) unzip -qq -o "$1" -d "$2" ;;
    esac
  }
  while read -r f; do unpack "$f" $LIB; done < $T/main.txt
  while read -r f; do unpack "$f" $TLIB; done < $T/test.txt
  for a in $T/maven-aars/*.aar; do [ ! -f "$a" ] || { unzip -p "$a" classes.jar > $T/c.jar; unzip -qq -o $T/c.jar -d $TLIB; }; done
  for d in $LIB $TLIB; do   # multi-release/signature leftovers and Kotlin Multiplatform metadata are not classes
    rm -rf $d/module-info.class $d/META-INF/versions $d/META-INF/*.SF $d/META-INF/*.RSA $d/*Main $d/*Main-cinterop
  done
  # duplicate classes mean two versions of one library: fail loudly instead of picking one by accident
  DUP=$(for f in $(cat $T/main.txt); do case $f in */org/jetbrains/kotlin/*|*/kotlinx-coroutines-*) ;;
          *.aar) unzip -p "$f" classes.jar > $T/c.jar 2>/dev/null && unzip -Z1 $T/c.jar ;; *.jar) unzip -Z1 "$f" ;; esac
        done | grep '\.class$' | grep -v 'module-info' | sort | uniq -d | head -5)
  [ -z "$DUP" ] || { echo "android.sh: classes found in two artifacts (add their group to android.sameVersion):" >&2; echo "$DUP" >&2; exit 1; }
  rm -f $T/c.jar; echo "$KEY" > $T/libs.key
  echo "android.sh: $(grep -c . $T/main.txt) main + $(grep -c . $T/test.txt || true) test-only artifacts unpacked"
fi

# ---------- 3+4: resources and R (only when the app's res/, the manifest or the libraries changed) ----------
if [ ! -f $T/resources.apk ] || [ -n "$(find $APP_RES $MANIFEST -newer $T/resources.apk | head -1)" ]; then
  [ -f $T/fw-attrs.txt ] || aapt dump resources "$FW" 2>/dev/null | sed -n 's/.*spec resource 0x0101[0-9a-f]* android:attr\/\([A-Za-z_0-9]*\):.*/\1/p' | sort -u > $T/fw-attrs.txt
  fix_res() { # make aapt2-era library resources acceptable to aapt v1 (once per unpacked AAR)
    local r=$1; [ -f "$r.fixed" ] && return; touch "$r.fixed"
    # drop qualifiers newer than the framework-res we link against (API 29): v30+ refer to newer framework resources
    find "$r" -maxdepth 1 -type d -regex '.*-v\(3[0-9]\|[4-9][0-9]\)\(-.*\)?' -exec rm -rf {} +
    { grep -rlE '<id |<dimen |android:|@id/' "$r" --include=*.xml || true; } | while read -r f; do
      sed -i -E 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g
                 s#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g; s#<attr name="(android:[^"]*)" format="[^"]*"#<attr name="\1"#g
                 s#<dimen name="([^"]*)">([-0-9.]+%p?)</dimen>#<item name="\1" type="dimen">\2</item>#g' "$f"
      case $f in */layout*/*) sed -i 's#="@id/#="@+id/#g' "$f" ;; esac   # aapt v1: ids must be declared before use
    done
    # <macro> (aapt2 only): inline every @macro/name and drop the definitions
    if grep -rqs '<macro ' "$r"; then
      grep -rhoE '<macro name="[^"]*">[^<]*</macro>' "$r" | sed -E 's@<macro name="([^"]*)">([^<]*)</macro>@s#\@macro/\1\\b#\2#g@' > $T/macros.sed
      for _ in 1 2 3; do { grep -rl '@macro/' "$r" || true; } | xargs -r sed -i -f $T/macros.sed; done
      { grep -rl '<macro ' "$r" || true; } | xargs -r sed -i -E '/<macro name="[^"]*">[^<]*<\/macro>/d'
    fi
    # framework attributes newer than API 29 (e.g. android:lStar): drop their uses
    for a in $(grep -rhoE 'android:[A-Za-z_0-9]+' "$r" | sed 's/android://' | sort -u | comm -23 - $T/fw-attrs.txt); do
      { grep -rl "android:$a\\b" "$r" || true; } | xargs -r sed -i -E "s#<attr name=\"android:$a\"\\s*/>##g; s#\\s+android:$a=\"[^\"]*\"##g; s#<item name=\"android:$a\">[^<]*</item>##g"
    done
  }
  S=(); LIBS=()
  while read -r d; do   # aars.txt is in classpath order (dependencies first); resource priority wants dependents first
    if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then fix_res "$d/res"; S=(-S "$d/res" "${S[@]}"); fi
    if [ -s "$d/R.txt" ]; then LIBS+=("$d"); fi
  done < $T/aars.txt
  rm -rf $T/gen $RCLS; mkdir -p $T/gen $RCLS
  aapt package -f -m --no-crunch --auto-add-overlay -M $MANIFEST -I "$FW" -S $APP_RES "${S[@]}" \
       $( [ -d src/main/assets ] && echo "-A src/main/assets") -J $T/gen --output-text-symbols $T -F $T/resources.apk
  # library R classes: each library's own symbols (its R.txt) with the final ids from the app's R.txt
  for d in "${LIBS[@]}"; do
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1); mkdir -p "$T/gen/${pkg//.//}"
    awk -v pkg="$pkg" 'NR == FNR { v = $0; sub(/^[^ ]+ [^ ]+ [^ ]+ /, "", v); id[$2 " " $3] = v; next }
      { k = $2 " " $3; v = (k in id) ? id[k] : ($1 == "int[]" ? "{}" : "0")
        if (!($2 in body)) order[++n] = $2; body[$2] = body[$2] "    public static final " $1 " " $3 " = " v ";\n" }
      END { print "package " pkg ";\npublic final class R {"
            for (i = 1; i <= n; i++) print "  public static final class " order[i] " {\n" body[order[i]] "  }"
            print "}" }' $T/R.txt "$d/R.txt" > "$T/gen/${pkg//.//}/R.java"
  done
  "${JAVA_HOME:+$JAVA_HOME/bin/}javac" -nowarn -encoding UTF-8 --release 17 -d $RCLS $(find $T/gen -name R.java)
  echo "android.sh: linked $(( ${#S[@]} / 2 + 1 )) res dirs into $T/resources.apk, R for $(( ${#LIBS[@]} + 1 )) packages"
fi

# ---------- 5: fresh output dirs + Robolectric config (same keys the Android Gradle plugin writes) ----------
rm -rf target/classes target/test-classes; mkdir -p target/classes target/test-classes/com/android/tools
cp -a $LIB/. $RCLS/. target/classes/; cp -a $TLIB/. target/test-classes/
cat > target/test-classes/com/android/tools/test_config.properties <<EOF
android_merged_manifest=$PWD/$MANIFEST
android_resource_apk=$PWD/$T/resources.apk
android_custom_package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $MANIFEST | head -1)
EOF
