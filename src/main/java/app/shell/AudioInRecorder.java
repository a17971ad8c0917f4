package app.shell;

public final class AudioInRecorder extends AudioIn
{
    public AudioInRecorder(final long JNI)
    {
        super(JNI);
    }

    @Override public final void startRecording()
    {
        // With any of these enhancement flags set, the audio IO module has to start first.
        if( ((AudioIn.g_nAEEnabled & 0xf1017) == 0) || AudioIO.start(1) )
            super.startRecording();
    }
    public final void superStartRecording(){
        super.startRecording();
    }

    @Override public final void stopRecording()
    {
        if( AudioIO.stop(1) )
            super.stopRecording();
    }
    public final void superStopRecording(){
        super.stopRecording();
    }
}
