/*
 * Uploads one object to an S3 bucket as a single put request, attaching accumulated user metadata.
 * Callers first add properties with SetObjectProperties, which store them in m_MetaDataList, then
 * call WriteObject, which copies the properties into the request metadata, validates size and
 * buffer, and sends the bytes. A writer built with the no-argument constructor has an empty name,
 * so both operations reject it with INVALIDHANDLE. Upload failures that are not CCloudException go
 * through CheckRetryCondition and are retried at most three times.
 */
package com.ca.AmazonLibrary;

import com.amazonaws.services.s3.model.ObjectMetadata;
import com.amazonaws.services.s3.model.PutObjectRequest;
import com.ca.CACloudPluginInterface.CCloudException;
import com.ca.CACloudPluginInterface.ERRORID;
import com.ca.CACloudPluginInterface.JMetaDataList;

import java.io.ByteArrayInputStream;
import java.util.Map;

import org.apache.log4j.Logger;

public class CWriteObject extends CCloudObject{
  
    /**
     * Properties to send as S3 user metadata on the next upload; WriteObject does not clear them,
     * so a reused writer sends them again.
     */
    private JMetaDataList m_MetaDataList;
    /**
     * Value written as the root property when the object name has no delimiter; empty for the
     * no-argument constructor.
     */
    private String m_SzOriginalObjectName = "";
    Logger amazonLogger;
    
    
    /**
     * Does not call Init or SetS3Client and leaves the name empty; the empty name is what makes
     * later calls fail with INVALIDHANDLE.
     */
    public CWriteObject()   {
        
        m_MetaDataList = new JMetaDataList();                  
        m_szObjName = "";
        this.m_szBucketName ="";
        m_SzOriginalObjectName="";
        amazonLogger = Logger.getLogger(CWriteObject.class);
    }
    
       
    /**
     * szName is the S3 key written to, while originalObjectName is only stored as metadata.
     */
    public CWriteObject(String szName,String bucketName,CAmazonS3PlugInConfig config, String  originalObjectName,boolean bWalrusS3 )   {
   
        this.bWalrusS3= bWalrusS3;
        m_szObjName = szName;
         m_MetaDataList = new JMetaDataList();
         this.m_szBucketName = bucketName;       
         Init(config);        
         SetS3Client(config);
         m_SzOriginalObjectName = originalObjectName;
          amazonLogger = Logger.getLogger(CWriteObject.class);
    }
    
    
    /**
     * Adds or replaces one property from a map entry. A writer without a name is rejected, and a
     * runtime failure such as a null entry becomes UNKNOWN_ERROR with its message kept.
     */
    public  void   SetObjectProperties (Map.Entry<String, Object> filterObjInfo) throws CCloudException {
        
        try {
            if (m_szObjName.length() == 0)
            {
                throw new CCloudException(ERRORID.INVALIDHANDLE);
            }
                      
            m_MetaDataList.metaDataList.put(filterObjInfo.getKey(), filterObjInfo.getValue());
           
        }  catch (CCloudException ccException)  {
            throw (ccException);
        }
        
        catch (java.lang.RuntimeException  e) {
            
            CCloudException ccException = new CCloudException(ERRORID.UNKNOWN_ERROR);
            ccException.ErrorValue.ErrorMsg = e.getMessage();  
            throw  ccException;
        }
               
        
    }
        
    /**
     * String form of the same store; the key and value are logged at debug level before the handle
     * check.
     */
    @Override
    public  void   SetObjectProperties (String strKey,String strValue) throws CCloudException {
        
        try {
            
            amazonLogger.debug("Key "+strKey+"Value  "+strValue);
            if (m_szObjName.length() == 0)
            {
                amazonLogger.debug("Invalid Handle is passed"+m_szObjName);
                throw new CCloudException(ERRORID.INVALIDHANDLE);
                
            }
                      
            m_MetaDataList.metaDataList.put(strKey, strValue);
                    
            
        }  catch (CCloudException ccException)  {
            
            throw (ccException);
        }
        
        catch (java.lang.RuntimeException  e) {
            amazonLogger.debug(e);
            CCloudException ccException = new CCloudException(ERRORID.UNKNOWN_ERROR);
            ccException.ErrorValue.ErrorMsg = e.getMessage();  
            
                                               
            throw  ccException;           

        }
        
    }
    
 
    @Override
    public   void  WriteObject(byte[] buf, long filesize) throws CCloudException    {
            // Counts failed attempts for the retry handling in the generic catch below.
            long retry = 0;
            while (true) { 
                try {
                    
                        if (m_szObjName.length() == 0)
                        {
                            throw new CCloudException(ERRORID.INVALIDHANDLE);
                        }

                        ObjectMetadata metadata = new ObjectMetadata();

                        // Names without the delimiter get the root property set to the original
                        // object name; for example, key "job1" with original name "payroll.db"
                        // stores root = "payroll.db", the value CSearchObject.GetObjectSubList
                        // later uses as its map key. A key containing the delimiter gets no root
                        // property.
                        if(!m_szObjName.contains(CAAmazonUtils.SZ_DELIMETER)) {
                          // Runs again on each retry; the put replaces the previous root value, so
                          // the metadata does not grow.
                          SetObjectProperties(CAAmazonUtils.RootPropertyName, m_SzOriginalObjectName);               
                        }

                        if (m_MetaDataList.metaDataList.size()>0)  {
                            for (Map.Entry<String , Object> property : m_MetaDataList.metaDataList.entrySet())  {
                                // Values are sent in their toString form, since S3 user metadata
                                // holds only strings.
                                metadata.addUserMetadata(property.getKey(), property.getValue().toString());
                            }
                        }

                        // Each check throws CCloudException, which the first catch passes straight
                        // out, so invalid input is never retried; a size equal to MaxS3ObjectSize
                        // is already rejected.
                        if (filesize >= CAAmazonUtils.MaxS3ObjectSize)
                        {
                            throw new CCloudException(ERRORID.OBJECTMAXSIZE_EXCEEDED);
                        }

                        if (buf == null)
                        {
                            throw new CCloudException(ERRORID.NULLBUFFER);
                        }

                        if (filesize <= 0)
                        {
                            throw new CCloudException(ERRORID.SIZE_IS_ZERO);
                        }

                        // The buffer may be longer than filesize; with a 4096-byte buffer and
                        // filesize 1000, only 1000 bytes are declared as the content length.
                        if (buf.length < filesize)
                        {
                            throw new CCloudException(ERRORID.NOT_ENOUGH_BUFFER);
                        }

                        // A fresh stream per attempt means a retry starts reading from the first
                        // byte again.
                        ByteArrayInputStream input = new ByteArrayInputStream(buf);
                        // With the length declared, the SDK reads exactly filesize bytes from the
                        // stream and does not need to determine the length itself.
                        metadata.setContentLength(filesize); 
                        PutObjectRequest putObjectRequest =  new PutObjectRequest(this.m_szBucketName,m_szObjName, input,  metadata );               
                        // The storage class header is sent only when the global constant enables
                        // it; m_StorageClass is inherited from the base class.
                        if(CAS3Constants.SET_STORAGECLASS_HEADER_VALUE) {
                          amazonLogger.debug("setStorageClassHeader");
                          putObjectRequest.setStorageClass(m_StorageClass);
                        }

                        // Locking the client serializes this upload with other code synchronized
                        // on the same client object, such as the listing in CSearchObject's
                        // three-argument GetObjectSubList.
                        synchronized (m_s3Client)
                        {
                            m_s3Client.putObject(putObjectRequest);
                        }
                        return;
            }  catch (CCloudException ccException)  {
                throw (ccException); 
            } 
            catch (Exception exception)  {
                // Allows up to four attempts. Failures 1 to 3 call CheckRetryCondition with counts
                // 1, 2 and 3 and loop again. The fourth failure reaches retry 4 and is converted
                // and thrown. An interrupted wait sets retry to 3, so the next failure is the last.
                retry=retry+1;
                amazonLogger.debug("Exception in writeObject checking retry condition for WriteObject with current retryCount " + retry + " to the default retry limit 3");
                if (retry <= 3)
                {
                    amazonLogger.debug("Calling retry condition for WriteObject with retryCount " + retry);
                    if (!CheckRetryCondition(retry))
                    {
                        retry = 3;
                    }
                }
                else
                {
                    amazonLogger.debug("Exception in writeObject and skipping retry condition since retryCount is " + retry + " exceed the retry limit 3"); 
                    // After the last attempt the exception is mapped as in the search calls: S3
                    // and service errors by their error code, client errors to HTTPERROR, and
                    // other runtime failures to UNKNOWN_ERROR. The subclass tests come first for
                    // the same reason as the catch order there.
                    if (exception instanceof com.amazonaws.services.s3.model.AmazonS3Exception)  {
                        com.amazonaws.services.s3.model.AmazonS3Exception e = (com.amazonaws.services.s3.model.AmazonS3Exception)exception;
                        CCloudException ccException = new CCloudException(e,CAAmazonUtils.GetPlugInError(e.getErrorCode()));
                        ccException.ErrorValue.ErrorMsg = e.getMessage();  
                        amazonLogger.error("Error Code"+e.getErrorCode()+"Error Message :-"+e.getMessage());
                        amazonLogger.debug(CAAmazonUtils.AmazonPrintStacTrace(e));
                        throw (ccException);
                  

                    } else if (exception instanceof com.amazonaws.AmazonServiceException)   {           
                        com.amazonaws.AmazonServiceException e = (com.amazonaws.AmazonServiceException)exception;
                        CCloudException ccException = new CCloudException(e,CAAmazonUtils.GetPlugInError(e.getErrorCode()));
                        ccException.ErrorValue.ErrorMsg = e.getMessage();

                         amazonLogger.error("Error Code"+e.getErrorCode()+"Error Message :-"+e.getMessage());
                         amazonLogger.debug(CAAmazonUtils.AmazonPrintStacTrace(e));           
                        throw (ccException);
                  
                    }

                    else if (exception instanceof com.amazonaws.AmazonClientException)   {
                        com.amazonaws.AmazonClientException e = (com.amazonaws.AmazonClientException) exception;
                         CCloudException ccException = new CCloudException(e,ERRORID.HTTPERROR);
                         ccException.ErrorValue.ErrorMsg = e.getMessage();  
                         amazonLogger.error(e.getMessage());
                        amazonLogger.debug(CAAmazonUtils.AmazonPrintStacTrace(e));   
                        throw (ccException);
                    }  

                    else if (exception instanceof java.lang.RuntimeException )  {
                        CCloudException ccException = new CCloudException(ERRORID.UNKNOWN_ERROR);
                        ccException.ErrorValue.ErrorMsg = exception.getMessage();  
                        amazonLogger.debug(ccException.ErrorValue.ErrorMsg);
                        amazonLogger.debug(CAAmazonUtils.AmazonPrintStacTrace(exception));   
                        throw  ccException;            

                    }                      
                }
            }
        }
    }
  
}
