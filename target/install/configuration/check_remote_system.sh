# Body of the check script that RemoteCheck runs on a remote machine, after its own lines that
# export TURBODIR and PATH. The first output line tells RemoteCheck whether $TURBODIR exists.
if [ ! -d "$TURBODIR" ]; then
   echo "ERROR: \$TURBODIR is set to inexistent directory: $TURBODIR"
else
   echo "TURBODIR=$TURBODIR"
   echo "SYSNAME=$(sysname)"
fi
