/*
 * Fetches one object's user metadata, or a byte range of its content, through the S3 client the
 * constructor sets up. Every SDK or stream failure is turned into a CCloudException carrying an
 * ERRORID the host reads. The constructor fills the base class's Walrus flag, key and bucket, and
 * only then calls Init and SetS3Client with the config.
 */
package com.ca.AmazonLibrary;

import com.amazonaws.services.s3.model.GetObjectRequest;
import com.amazonaws.services.s3.model.S3Object;
import com.ca.CACloudPluginInterface.CCloudException;
import com.ca.CACloudPluginInterface.ERRORID;
import com.ca.CACloudPluginInterface.JMetaDataList;

import java.io.IOException;
import java.io.InputStream;

import org.apache.log4j.Logger;

/**
 * The Class CReadObject.
 * 
 * Reads one object back: its user metadata and its content from an offset.
 */
public class CReadObject extends CCloudObject {
    /**
     * Writes errors and debug stack traces for GetCloudException.
     */
    Logger readLogger;

    public CReadObject(String szName, String bucketName, CAmazonS3PlugInConfig config, boolean bWalrusS3) {
        this.bWalrusS3 = bWalrusS3;
        m_szObjName = szName;
        this.m_szBucketName = bucketName;
        Init(config);
        SetS3Client(config);
        readLogger = Logger.getLogger(CReadObject.class);
    }

    /**
     * Puts the object's user metadata, the properties CWriteObject wrote, into the list.
     */
    @Override
    public void GetObjectProperties(JMetaDataList objPropList) throws CCloudException {
        try {
            // putAll adds to what the list already holds and overwrites keys with the same name.
            objPropList.metaDataList.putAll(m_s3Client.getObjectMetadata(this.m_szBucketName, m_szObjName).getUserMetadata());
        } catch (java.lang.RuntimeException e) {
            throw GetCloudException(e);
        }
    }

    /**
     * Reads up to abBytes.length bytes, starting iBytesToSkip bytes in. At the object's end fewer
     * bytes come back; lBytesRead tells how many.
     */
    @Override
    public void ReadObjectContent(byte[] abBytes, long iBytesToSkip, CARefObject<Long> lBytesRead) throws CCloudException {
        long lRead = 0;
        try {
            GetObjectRequest getObjectRequest = new GetObjectRequest(this.m_szBucketName, m_szObjName);
            // The range end is inclusive. For example, a 3-byte buffer at offset 6 asks for bytes
            // 6 to 8, which the test reads back as 678. A buffer larger than the object still asks
            // for the full length, and the server returns only what exists.
            getObjectRequest.setRange(iBytesToSkip, iBytesToSkip + abBytes.length - 1);
            S3Object s3Object = m_s3Client.getObject(getObjectRequest);
            InputStream input = s3Object.getObjectContent();
            try {
                int iRead;
                // A single read may return fewer bytes than asked, so the loop keeps filling from
                // lRead until the buffer is full or the stream returns 0 or -1. The int casts hold
                // because lRead never exceeds abBytes.length.
                while (lRead < abBytes.length && (iRead = input.read(abBytes, (int) lRead, abBytes.length - (int) lRead)) > 0) {
                    lRead += iRead;
                }
            } finally {
                // Closing the S3Object releases its stream even when a read throws.
                s3Object.close();
            }
            // Set only after the whole read succeeds; on failure lBytesRead keeps its earlier
            // value.
            lBytesRead.value = lRead;
        } catch (java.lang.RuntimeException | IOException e) {
            throw GetCloudException(e);
        }
    }

    /**
     * Maps an SDK failure as CSearchObject does: a service error through its error code, a client
     * or I/O failure to HTTPERROR, any other to UNKNOWN_ERROR.
     */
    private CCloudException GetCloudException(Exception exception) {
        CCloudException ccException;
        // Checked first because AmazonServiceException is a subclass of AmazonClientException,
        // which the next branch would otherwise catch with a generic HTTPERROR.
        if (exception instanceof com.amazonaws.AmazonServiceException) {
            com.amazonaws.AmazonServiceException e = (com.amazonaws.AmazonServiceException) exception;
            // A missing key maps through its error code to OBJECTNOTPRESENT, which the test
            // reading Missing.DAT expects.
            ccException = new CCloudException(e, CAAmazonUtils.GetPlugInError(e.getErrorCode()));
            readLogger.error("Error Code"+e.getErrorCode()+"Error Message :-"+e.getMessage());
        } else if (exception instanceof com.amazonaws.AmazonClientException || exception instanceof IOException) {
            ccException = new CCloudException(exception, ERRORID.HTTPERROR);
            readLogger.error(exception.getMessage());
        } else {
            // Nothing is logged at error level on this branch, though the message and the debug
            // stack trace below are still recorded.
            ccException = new CCloudException(ERRORID.UNKNOWN_ERROR);
        }
        // Replaces the message with the exception's own, which may be null.
        ccException.ErrorValue.ErrorMsg = exception.getMessage();
        readLogger.debug(CAAmazonUtils.AmazonPrintStacTrace(exception));
        return ccException;
    }
}
