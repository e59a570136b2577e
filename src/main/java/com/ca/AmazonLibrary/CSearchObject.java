/*
 * Queries one S3 bucket through the client set up by the base class: whether a key exists, which
 * top-level objects it holds with their stored properties, and whether the bucket can be reached.
 * The constructor must run Init and SetS3Client first, since each query method calls m_s3Client.
 * Both listing methods page through results by copying the response's next marker into one reused
 * request. They read each object's properties through a separate CReadObject built on the same
 * bucket, config and Walrus flag. SDK failures become CCloudException with a plugin ERRORID,
 * except in IsBucketExit, where service errors become the returned status.
 */
package com.ca.AmazonLibrary;

import com.amazonaws.AmazonServiceException;
import com.amazonaws.services.s3.model.ListObjectsRequest;
import com.amazonaws.services.s3.model.ObjectListing;
import com.amazonaws.services.s3.model.S3ObjectSummary;
import com.ca.CACloudPluginInterface.CCloudException;
import com.ca.CACloudPluginInterface.ERRORID;
import com.ca.CACloudPluginInterface.JMetaDataList;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.apache.log4j.Logger;

public class CSearchObject extends CCloudObject{
    /**
     * Kept so each CReadObject created while listing is built with the same plugin settings as
     * this searcher.
     */
    private CAmazonS3PlugInConfig  m_Config;
     Logger searchLogger;
    
    
    /**
     * bWalrusS3 and the bucket name are assigned before Init(config) and SetS3Client(config) run;
     * the logger is assigned last, so it is still null during those two calls.
     */
    public CSearchObject(String bucketName,CAmazonS3PlugInConfig config,boolean bWalrusS3)   {
          this.bWalrusS3 = bWalrusS3;
          this.m_szBucketName = bucketName;    
          Init(config);
          SetS3Client(config);
          this.m_Config = config;
          searchLogger = Logger.getLogger(CSearchObject.class);
    }
    
        
    /**
     * Lists the bucket with the name as prefix and returns true when a returned key equals the
     * name ignoring case. Only the summaries of that single listing response are examined, because
     * no marker is followed. Errors map as follows: S3 and service errors get the plugin code for
     * their error code, client-side errors get HTTPERROR, and any other runtime failure gets
     * UNKNOWN_ERROR.
     */
    @Override
    public Boolean IsObjectExist (String szObjectName) throws CCloudException   {
               
        try {
        
            
       searchLogger.debug(szObjectName);
       searchLogger.debug(this.m_szBucketName);
       
        ListObjectsRequest listObjectsRequest = new ListObjectsRequest();
        listObjectsRequest.withBucketName(this.m_szBucketName);           
        // S3 matches the prefix case-sensitively, so every returned key begins with the exact name
        // and the loop below accepts only a key of the same length; for "logs/a" the listing holds
        // "logs/a" and "logs/ab", and only the first matches.
        listObjectsRequest.withPrefix(szObjectName);
        
        ObjectListing objectListing = m_s3Client.listObjects(listObjectsRequest);
               
        searchLogger.debug(szObjectName);
        List<S3ObjectSummary> objectList = objectListing.getObjectSummaries();
        
        for(int i=0; i<objectList.size(); i++) {
            searchLogger.debug(objectList.get(i).getKey());
            if (szObjectName.equalsIgnoreCase(objectList.get(i).getKey()))
            {
                return true;
            }
        }
        
                
        // Reached when no returned key matches, including when the listing is empty.
        return false;
    }    
        catch (com.amazonaws.services.s3.model.AmazonS3Exception e) {
            
            // AmazonS3Exception is caught ahead of AmazonServiceException and
            // AmazonClientException because it is their subclass; the handlers must stay ordered
            // from most to least specific, or the later catches become unreachable and the class
            // no longer compiles.
            CCloudException ccException = new CCloudException(e,CAAmazonUtils.GetPlugInError(e.getErrorCode()));
            ccException.ErrorValue.ErrorMsg = e.getMessage();  
             searchLogger.error("Error Code"+e.getErrorCode()+"Error Message :-"+e.getMessage());
             searchLogger.debug(CAAmazonUtils.AmazonPrintStacTrace(e));
            throw (ccException);
        }
        catch (com.amazonaws.AmazonServiceException e) {
            
            CCloudException ccException = new CCloudException(e,CAAmazonUtils.GetPlugInError(e.getErrorCode()));
            ccException.ErrorValue.ErrorMsg = e.getMessage();  
            searchLogger.error("Error Code"+e.getErrorCode()+"Error Message :-"+e.getMessage());
            searchLogger.debug(CAAmazonUtils.AmazonPrintStacTrace(e));           
            throw (ccException);
        }
        
        catch (com.amazonaws.AmazonClientException e) {
            
            // Client-side failures carry no S3 error code, so they get the fixed HTTPERROR id.
            CCloudException ccException = new CCloudException(e,ERRORID.HTTPERROR);
            ccException.ErrorValue.ErrorMsg = e.getMessage();  
            searchLogger.error(e.getMessage());
            searchLogger.debug(CAAmazonUtils.AmazonPrintStacTrace(e));   
            throw (ccException);
        }  
         catch (java.lang.RuntimeException  e) {
            
            // Any other runtime failure keeps only its message, not its cause object, and is
            // logged at debug level rather than error.
            CCloudException ccException = new CCloudException(ERRORID.UNKNOWN_ERROR);
            ccException.ErrorValue.ErrorMsg = e.getMessage();  
            searchLogger.debug(ccException.ErrorValue.ErrorMsg);
            searchLogger.debug(CAAmazonUtils.AmazonPrintStacTrace(e));   
            throw  ccException;
        }  
    }
    
       
    /**
     * Collects the bucket's top-level objects that carry the root property, keyed by that
     * property's value and sorted by the TreeMap. For example, an object stored under key "k1"
     * whose root property holds "nightly" appears as "nightly" mapped to all of k1's properties.
     * When two objects hold the same root value, the one listed later replaces the earlier, and an
     * empty bucket yields an empty map.
     */
    @Override
    public  TreeMap<String,JMetaDataList>  GetObjectSubList(String szObjPrefix) throws CCloudException  {
        
        TreeMap<String,JMetaDataList> ListCollections = new TreeMap<String,JMetaDataList> ();
        // One request object is reused across pages so the marker set after each response carries
        // into the next call.
        ListObjectsRequest listObjectsRequest = new ListObjectsRequest();
       try {
          ObjectListing objectListing;
          do {       
                listObjectsRequest .withBucketName(this.m_szBucketName);  
                listObjectsRequest .setMaxKeys(CAAmazonUtils.MAX_KEYS_TRANSACTION);                
                // With the delimiter set, keys containing it are grouped into common prefixes
                // instead of being returned as summaries, so only keys without it reach the loop
                // below; these are the same keys CWriteObject.WriteObject tags with the root
                // property.
                listObjectsRequest .setDelimiter(CAAmazonUtils.SZ_DELIMETER);              
                objectListing = m_s3Client.listObjects(listObjectsRequest);
                // S3 fills NextMarker only when a delimiter is used, which this request sets;
                // copying it makes the next iteration resume after the last key or prefix of this
                // page.
                if(objectListing!=null && objectListing.getNextMarker()!=null && objectListing.getNextMarker().length()>0)  
                {
                     listObjectsRequest.setMarker(objectListing.getNextMarker());
                }
 
                List<S3ObjectSummary> objectList = objectListing.getObjectSummaries();
 
                for(int i=0; i<objectList.size(); i++) {
                    // Each key gets its own CReadObject, built with this searcher's bucket, config
                    // and Walrus flag, to read its properties.
                    CCloudObject  ccldObj = new CReadObject(objectList.get(i).getKey(),this.m_szBucketName,m_Config,bWalrusS3);

                    //Get the properties 
                    JMetaDataList JMetaData = new JMetaDataList();
                    ccldObj.GetObjectProperties(JMetaData);
                    if(JMetaData!=null)
                    {

                         if(!ListCollections.containsKey(objectList.get(i).getKey()))
                         {
                           // Only objects carrying the root property are listed, keyed by its value
                           for (Map.Entry<String, Object> property : JMetaData.metaDataList.entrySet()) {
                               // Property names are compared ignoring case, and the first match
                               // ends the scan.
                               if(CAAmazonUtils.RootPropertyName.equalsIgnoreCase(property.getKey()))
                               {
                                   ListCollections.put(property.getValue().toString(),JMetaData);                                    
                                   break;                              
                               }

                            }
                         }
                    }
                    else
                    { 
                        if(!ListCollections.containsKey(objectList.get(i).getKey()))
                        {                    
                                ListCollections.put(objectList.get(i).getKey(),new JMetaDataList());   
                        }
                    }
                }

          }while (objectListing.isTruncated());
           
        } 
        catch (com.amazonaws.services.s3.model.AmazonS3Exception e) {
            
            CCloudException ccException = new CCloudException(e,CAAmazonUtils.GetPlugInError(e.getErrorCode()));
            ccException.ErrorValue.ErrorMsg = e.getMessage();  
            searchLogger.error("Error Code"+e.getErrorCode()+"Error Message :-"+e.getMessage());
            searchLogger.debug(CAAmazonUtils.AmazonPrintStacTrace(e));
            throw (ccException);
        }
        catch (com.amazonaws.AmazonServiceException e) {
            
            CCloudException ccException = new CCloudException(e,CAAmazonUtils.GetPlugInError(e.getErrorCode()));
            ccException.ErrorValue.ErrorMsg = e.getMessage();  
            searchLogger.error("Error Code"+e.getErrorCode()+"Error Message :-"+e.getMessage());
            searchLogger.debug(CAAmazonUtils.AmazonPrintStacTrace(e));           
            throw (ccException);
        }
        
        catch (com.amazonaws.AmazonClientException e) {
            
            CCloudException ccException = new CCloudException(e,ERRORID.HTTPERROR);
            ccException.ErrorValue.ErrorMsg = e.getMessage();  
            searchLogger.error(e.getMessage());
            searchLogger.debug(CAAmazonUtils.AmazonPrintStacTrace(e));   
            throw (ccException);
        }  
         catch (java.lang.RuntimeException  e) {
            
            CCloudException ccException = new CCloudException(ERRORID.UNKNOWN_ERROR);
            ccException.ErrorValue.ErrorMsg = e.getMessage();  
            searchLogger.debug(ccException.ErrorValue.ErrorMsg);
            searchLogger.debug(CAAmazonUtils.AmazonPrintStacTrace(e));   
            throw  ccException;
            

        } 
        
        searchLogger.debug(ListCollections.size());
        return ListCollections;
    }
        
    /**
     * Returns every top-level object of the bucket keyed by its own key, with whatever properties
     * were read, including objects without the root property; unlike the single-argument version,
     * it does not require the root property or rekey by its value.
     */
    public final TreeMap<String,JMetaDataList>  GetObjectSubList(String szObjPrefix,String[] szFilterobjectList,JMetaDataList filterProperties ) throws CCloudException  {       
        TreeMap<String,JMetaDataList> ListCollections = new TreeMap<String,JMetaDataList> ();
        ListObjectsRequest listObjectsRequest = new ListObjectsRequest();
        
        try {
                 ObjectListing objectListing;
                 do {   
                        listObjectsRequest .withBucketName(this.m_szBucketName);      
                        listObjectsRequest .setMaxKeys(CAAmazonUtils.MAX_KEYS_TRANSACTION);                
                        listObjectsRequest .setDelimiter(CAAmazonUtils.SZ_DELIMETER);
                        // Locking the client serializes this listing with other code synchronized
                        // on the same client object, such as the upload in
                        // CWriteObject.WriteObject when both use one client instance.
                        synchronized (m_s3Client)
                        {
                            objectListing = m_s3Client.listObjects(listObjectsRequest);
                        }
                        if(objectListing!=null && objectListing.getNextMarker()!=null && objectListing.getNextMarker().length()>0)  
                        {
                            listObjectsRequest.setMarker(objectListing.getNextMarker());
                        }
                        List<S3ObjectSummary> objectList = objectListing.getObjectSummaries();
                        for(int i=0; i<objectList.size(); i++) {
                            CCloudObject  ccldObj = new CReadObject(objectList.get(i).getKey(),this.m_szBucketName,m_Config,bWalrusS3);
                            //Get the properties 
                            JMetaDataList JMetaData = new JMetaDataList();
                            ccldObj.GetObjectProperties(JMetaData);
                            // Entries are stored even when the property list stays empty, so every
                            // listed top-level key appears in the result.
                            ListCollections.put(objectList.get(i).getKey(), JMetaData);
                       }
                         
                }while (objectListing.isTruncated());
             
        } 
        catch (com.amazonaws.services.s3.model.AmazonS3Exception e) {
            
            CCloudException ccException = new CCloudException(e,CAAmazonUtils.GetPlugInError(e.getErrorCode()));
            ccException.ErrorValue.ErrorMsg = e.getMessage();  
            searchLogger.error("Error Code"+e.getErrorCode()+"Error Message :-"+e.getMessage());
            searchLogger.debug(CAAmazonUtils.AmazonPrintStacTrace(e));
            throw (ccException);
        }
        catch (com.amazonaws.AmazonServiceException e) {
            
            CCloudException ccException = new CCloudException(e,CAAmazonUtils.GetPlugInError(e.getErrorCode()));
            ccException.ErrorValue.ErrorMsg = e.getMessage();
            searchLogger.error("Error Code"+e.getErrorCode()+"Error Message :-"+e.getMessage());
            searchLogger.debug(CAAmazonUtils.AmazonPrintStacTrace(e));           
            throw (ccException);
        }
        
        catch (com.amazonaws.AmazonClientException e) {
            
            CCloudException ccException = new CCloudException(e,ERRORID.HTTPERROR);
            ccException.ErrorValue.ErrorMsg = e.getMessage();  
            searchLogger.error(e.getMessage());
            searchLogger.debug(CAAmazonUtils.AmazonPrintStacTrace(e));   
            throw (ccException);
        }  
         catch (java.lang.RuntimeException  e) {
            
            CCloudException ccException = new CCloudException(ERRORID.UNKNOWN_ERROR);
            ccException.ErrorValue.ErrorMsg = e.getMessage();  
            searchLogger.debug(ccException.ErrorValue.ErrorMsg);
            searchLogger.debug(CAAmazonUtils.AmazonPrintStacTrace(e));   
            throw  ccException;
            

        } 
        
        return ListCollections;
    }
    
    /**
     * Probes the bucket and reports the outcome as a status rather than throwing for service
     * errors: BUCKET_EXISTED on success, BUCKET_EXISTED_ANOTHER_ACCOUNT for a 403 with
     * AccessDenied, and the code mapped from the error code for other 403s, for 404 and for any
     * other status. Callers must test the returned ERRORID; client-side and other runtime failures
     * still arrive as CCloudException.
     */
    public ERRORID IsBucketExit ( ) throws CCloudException    {
        
        ERRORID ccERR = ERRORID.NOERROR;
        try { 
            // Checked before any request, so a searcher without a bucket name never reaches the
            // client.
            if(this.m_szBucketName == null)  {
                throw new CCloudException(ERRORID.INITALIZATION_ERROR);
            }              
            // The constructor arguments are bucket, prefix, marker, delimiter and max keys; asking
            // for zero keys turns the call into a reachability check that returns no object data.
            m_s3Client.listObjects(new ListObjectsRequest(this.m_szBucketName , null, null, null, 0 ));
            ccERR = ERRORID.BUCKET_EXISTED;
        } catch (AmazonServiceException e) {
            
            switch (e.getStatusCode()) {
                case 403:
                     //access denied
                     searchLogger.error("Error Code"+e.getErrorCode()+"Error Message :-"+e.getMessage());
                     searchLogger.debug(CAAmazonUtils.AmazonPrintStacTrace(e));
                     // Only the AccessDenied code is read as a bucket owned elsewhere; any other
                     // 403 code goes through the general mapping.
                     if(e.getErrorCode().equals("AccessDenied")) {
                         ccERR = ERRORID.BUCKET_EXISTED_ANOTHER_ACCOUNT;                  
                     }   
                     else {
                        ccERR =  CAAmazonUtils.GetPlugInError(e.getErrorCode());
                     }
                    return ccERR;              
                case 404:
                     //The bucket name is not found
                     searchLogger.error("Error Code"+e.getErrorCode()+"Error Message :-"+e.getMessage());
                     searchLogger.debug(CAAmazonUtils.AmazonPrintStacTrace(e));
                    
                    ccERR = CAAmazonUtils.GetPlugInError(e.getErrorCode());               
                    return ccERR;
                
                // Other statuses fall out of the switch and reach the final return with the mapped
                // code.
                default:
                       searchLogger.error("Error Code"+e.getErrorCode()+"Error Message :-"+e.getMessage());
                       searchLogger.debug(CAAmazonUtils.AmazonPrintStacTrace(e));
                      ccERR = CAAmazonUtils.GetPlugInError(e.getErrorCode());               
            }                  
          
        }catch (com.amazonaws.AmazonClientException e) {
               
                // Client-side failures use the GetPlugInError overload that takes the exception
                // itself, since they carry no service error code.
                CCloudException ccException = new CCloudException(e,CAAmazonUtils.GetPlugInError(e));
                ccException.ErrorValue.ErrorMsg = e.getMessage();  
                searchLogger.error(e.getMessage());
                searchLogger.debug(CAAmazonUtils.AmazonPrintStacTrace(e));   
                throw (ccException);
        }  
        catch (java.lang.RuntimeException  e) {
            
            CCloudException ccException = new CCloudException(ERRORID.UNKNOWN_ERROR);
            ccException.ErrorValue.ErrorMsg = e.getMessage();  
            searchLogger.debug(ccException.ErrorValue.ErrorMsg);
            searchLogger.debug(CAAmazonUtils.AmazonPrintStacTrace(e));   
            throw  ccException;                      

        }   
        
        return ccERR;
    }

   
}
