package ZenriRel;

import com.jcraft.jsch.Session;

// Algorithm preferences of an SSH transport (RFC 4253, 7.1), handed to the JSch session on connect.
abstract class SshTransport
{
    private String compressionAlgorithms = "none";
    private String encryptionAlgorithms = "";
    private String macAlgorithms = "";

    public void setCompressionAlgorithms(String algorithms)
    {
        this.compressionAlgorithms = algorithms == null ? "" : algorithms;
    }

    public void setEncryptionAlgorithms(String algorithms)
    {
        this.encryptionAlgorithms = algorithms == null ? "" : algorithms;
    }

    public void setMacAlgorithms(String algorithms)
    {
        this.macAlgorithms = algorithms == null ? "" : algorithms;
    }

    protected void applyAlgorithms(Session session)
    {
        if (!compressionAlgorithms.isEmpty())
        {
            session.setConfig("compression.s2c", compressionAlgorithms);
            session.setConfig("compression.c2s", compressionAlgorithms);
        }
        if (!encryptionAlgorithms.isEmpty())
        {
            session.setConfig("cipher.s2c", encryptionAlgorithms);
            session.setConfig("cipher.c2s", encryptionAlgorithms);
        }
        if (!macAlgorithms.isEmpty())
        {
            session.setConfig("mac.s2c", macAlgorithms);
            session.setConfig("mac.c2s", macAlgorithms);
        }
    }
}
