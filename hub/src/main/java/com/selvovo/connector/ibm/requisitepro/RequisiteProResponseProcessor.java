/*
 * Turns failed responses from the requirements server into typed connector exceptions by matching
 * the HTTP status together with the Error-Code, Error-Source and Error-Message response headers.
 * createUnsuccessfulException is the entry point: a recognised login failure becomes
 * AuthenticationFailedException. Otherwise the base class builds a generic exception, which is
 * then rethrown as not-found, wrapped for retry with or without a not-found inside, or returned
 * unchanged. Each recognised case is a predicate that combines a status check, an exact error
 * code, a source fragment and an exact, prefix or substring message test.
 * extractDetailedUnsuccessfulMessages puts the same headers, plus the project taken from the
 * request path, into the detail text.
 */
package com.selvovo.connector.ibm.requisitepro;

import com.google.common.base.Strings;
import com.selvovo.artifacts.exceptions.ArtifactNotFoundException;
import com.selvovo.artifacts.exceptions.AuthenticationFailedException;
import com.selvovo.artifacts.exceptions.ConnectorException;
import com.selvovo.artifacts.rest.ResponseProcessor;
import com.selvovo.artifacts.rest.RestResponse;
import com.selvovo.artifacts.rest.data.Deserializer;
import com.selvovo.artifacts.spi.exceptions.RetryOperationException;

import java.io.Reader;
import java.net.URI;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class RequisiteProResponseProcessor extends ResponseProcessor {

	private final static int NOT_FOUND = 404;
	/**
	 * Only isKeyAlreadyAssociated and isPackageDataCorrupted read this constant; the other
	 * predicates compare against a literal 409, so changing it affects just those two.
	 */
	private final static int CONFLICT = 409;

	public RequisiteProResponseProcessor(Deserializer deserializer) {
		super(deserializer);
	}

	/**
	 * The authentication check runs before the base exception is built, so those responses never
	 * yield the generic exception. The categories are then tried in a fixed order and the first
	 * match wins; a response matching none gets the base exception back unchanged.
	 */
	@Override
	protected ConnectorException createUnsuccessfulException(RestResponse<?> response, Reader reader) {
		if (isAuthenticationFailure(response)) {
			return new AuthenticationFailedException();
		}
		ConnectorException cause = super.createUnsuccessfulException(response, reader);
		if (isArtifactNotFoundFailure(response)) {
			return new ArtifactNotFoundException(cause.getMessage(), cause);
		} else if (isRetryableArtifactNotFoundFailure(response)) {
			// The retry wrapper carries an ArtifactNotFoundException as its cause, so the failure
			// is marked for retry and its cause is still typed as not found.
			return new RetryOperationException(new ArtifactNotFoundException(cause.getMessage(), cause));
		} else if (isRetryableFailure(response)) {
			// Retry with the original exception.
			return new RetryOperationException(cause);
		}
		return cause;
	}

	private boolean isAuthenticationFailure(RestResponse<?> response) {
		return isCreateNewUser(response);
	}

	/**
	 * All four conditions must hold: status 409, the exact error code, a source fragment naming
	 * the user-creation call chain, and the exact message about a data length limit of 20. The
	 * same code with any other message falls through to the later categories.
	 */
	private boolean isCreateNewUser(RestResponse<?> res) {
		return res.getResponseCode() == 409 && isErrorCode(res, -2147220502) && errorSourceContains(
				res,
				"ReqPro40.Rules.ValidateUser_->ReqPro40.Rules.AddUser_->ReqPro40.Users.Add_->"
						+ "ReqPro40.User.CreateNewUser(Let)")
				&& isErrorMessage(res, "The data length is out of range. (must be <= 20)");

	}

	/**
	 * Any single match returns a plain ArtifactNotFoundException without retry. Because this group
	 * is checked before both retry groups, a shape added here wins over an overlapping retry
	 * shape.
	 */
	private boolean isArtifactNotFoundFailure(RestResponse<?> response) {
		return isNoSuchObjectExists(response) || isRequirementCouldNotBeFound(response)
				|| isObjectForTheKeyDoesNotExist(response) || isObjectVariableNotSetOnGetFullPackageData(response)
				|| isObjectVariableNotSetOnDeletePackage(response) || isPackageMayHaveBeenDeletedOnGetPackage(response)
				|| isPackageMayHaveBeenDeletedOnGetFullPackageData(response) || isTypeMismatch(response);
	}

	private boolean isNoSuchObjectExists(RestResponse<?> res) {
		return res.getResponseCode() == 409 && isErrorCode(res, -2147220336)
				&& errorSourceContains(res, "ReqPro40.Project.DeleteRequirementHierarchy_")
				&& isErrorMessage(res, "No such object exists.");
	}

	private boolean isRequirementCouldNotBeFound(RestResponse<?> res) {
		// This is the only case keyed on 404, and it ignores the error code and source headers;
		// only the message is compared, and it must match exactly.
		return res.getResponseCode() == 404 && isErrorMessage(res, "The requirement could not be found");
	}

	private boolean isObjectForTheKeyDoesNotExist(RestResponse<?> res) {
		return res.getResponseCode() == 409 && isErrorCode(res, -2147220359)
				&& errorSourceContains(res, "ReqPro40.Project.GetPackage->ReqPro40.PackageBucketPackage_ (Get)")
				&& isErrorMessage(res, "The object for the supplied key does not exist.");
	}

	private boolean isObjectVariableNotSetOnGetFullPackageData(RestResponse<?> res) {
		// This source lands in the not-found group, while the same code and message with the
		// report-data source in isObjectVariableNotSetGetPackageExplorerDataForReports is retried
		// instead.
		return isObjectVariableNotSet(res, "RqIPOS.IPOS.getFullPackageData RqIPOS.PackageBuilder.getPackageData RqIPOS");
	}

	private boolean isObjectVariableNotSetOnDeletePackage(RestResponse<?> res) {
		// Same message as isObjectVariableNotSet but a different error code, so it cannot go
		// through that helper and is matched on its own.
		return res.getResponseCode() == 409 && isErrorCode(res, -2147221413)
				&& errorSourceContains(res, "ReqPro40.Package.DeletePackage_->ReqPro40")
				&& isErrorMessage(res, "Object variable or With block variable not set");
	}

	private boolean isPackageMayHaveBeenDeletedOnGetPackage(RestResponse<?> res) {
		return isPackageMayHaveBeenDeleted(res, "ReqPro40.Project.GetPackage->ReqPro40.PackageBucketPackage_ (Get)->"
				+ "ReqPro40.Package.LoadElements_");
	}

	private boolean isPackageMayHaveBeenDeletedOnGetFullPackageData(RestResponse<?> res) {
		return isPackageMayHaveBeenDeleted(res, "RqIPOS.IPOS.getFullPackageData RqIPOS.PackageBuilder.getPackageData "
				+ "ReqPro40.Package.iPackage_KeyList>");
	}

	private boolean isTypeMismatch(RestResponse<?> res) {
		return res.getResponseCode() == 409 && isErrorCode(res, -2147221491)
				&& errorSourceContains(res, "ReqPro40.RequirementManager.BuildRevisionsRSFromTempTable")
				&& isErrorMessage(res, "Type mismatch");
	}

	/**
	 * Matches here are retried, yet they still surface as not-found in the cause, as wired in
	 * createUnsuccessfulException.
	 */
	private boolean isRetryableArtifactNotFoundFailure(RestResponse<?> response) {
		return isObjectVariableNotSetGetPackageExplorerDataForReports(response)
				|| isPackageMayHaveBeenDeletedOnGetPackageExplorerData(response)
				|| isCannotFindCollectionMemberOnCreatePackage(response)
				|| isCannotFindCollectionMemberOnSaveRequirement(response)
				|| isCannotFindCollectionMemberOnDeleteRequirementHierarchy(response);
	}




	private boolean isObjectVariableNotSetGetPackageExplorerDataForReports(RestResponse<?> res) {
		return isObjectVariableNotSet(res,
				"RqIPOS.IPOS.getPackageExplorerDataForReports RqIPOS.PackageBuilder.getPackageData RqIPOS");
	}

	private boolean isObjectVariableNotSet(RestResponse<?> res, String errorSource) {
		return res.getResponseCode() == 409 && isErrorCode(res, -2146828197)
				&& errorSourceContains(res, errorSource)
				&& isErrorMessage(res, "Object variable or With block variable not set");
	}

	private boolean isPackageMayHaveBeenDeletedOnGetPackageExplorerData(RestResponse<?> res) {
		return isPackageMayHaveBeenDeleted(res,
				"RqIPOS.IPOS.getPackageExplorerDataForReports RqIPOS.PackageBuilder.getPackageData");
	}

	/**
	 * The message is compared exactly and contains two spaces after the first full stop, so both
	 * must stay in the literal. Which source fragment is passed decides the outcome: the
	 * GetPackage and getFullPackageData sources give not-found, and the
	 * getPackageExplorerDataForReports source gives a retried not-found.
	 */
	private boolean isPackageMayHaveBeenDeleted(RestResponse<?> res, String errorSource) {
		return res.getResponseCode() == 409 && isErrorCode(res, -2147219188)
				&& errorSourceContains(res, errorSource)
				&& isErrorMessage(res, "Could not complete the requested action.  "
						+ "The package may have been deleted by another user.");
	}

	private boolean isCannotFindCollectionMemberOnCreatePackage(RestResponse<?> res) {
		return isCannotFindCollectionMember(
				res,
				"ReqPro40.RootPackage.iPackage_CreatePackage->ReqPro40.Package.iPackage_CreatePackage->"
						+ "ReqPro40.Package.IsCreatePermitted_->ReqPro40.Package.IsPermitted_->"
						+ "ReqPro40.Project.UseCurrentUser_rs_ (Get)->ReqPro40.Users.Item(Get)");
	}

	private boolean isCannotFindCollectionMemberOnSaveRequirement(RestResponse<?> res) {
		return isCannotFindCollectionMember(
				res,
				"ReqPro40.Requirement.Save->ReqPro40.Rules.SaveRequirement->ReqPro40.RequirementManager."
						+ "SaveRequirement->ReqPro40.Requirement.IsPermitted_->ReqPro40.Package.IsPermitted_->"
						+ "ReqPro40.Project.UseCurrentUser_rs_ (Get)->ReqPro40.Users.Item(Get)");
	}

	private boolean isCannotFindCollectionMemberOnDeleteRequirementHierarchy(RestResponse<?> res) {
		return isCannotFindCollectionMember(
				res,
				"ReqPro40.Project.DeleteRequirementHierarchy_->ReqPro40.Requirement.IsPermitted_->"
						+ "ReqPro40.Package.IsPermitted_->ReqPro40.Project.UseCurrentUser_rs_ (Get)->"
						+ "ReqPro40.Users.Item(Get)");
	}

	/**
	 * Each of the three callers passes a call chain that ends in the Users.Item(Get) lookup under
	 * a permission check. The message must equal the full text, including the trailing "0 by Key".
	 */
	private boolean isCannotFindCollectionMember(RestResponse<?> res, String errorSource) {
		return res.getResponseCode() == 409 && isErrorCode(res, -2147220492) && errorSourceContains(res, errorSource)
				&& isErrorMessage(res, "Cannot find requested collection member. 0 by Key");
	}

	/**
	 * These cases are retried with the base exception itself, not with a not-found, so the caller
	 * sees the original error type if retries stop.
	 */
	private boolean isRetryableFailure(RestResponse<?> response) {
		return isTooManyClientTasks(response) || isObjectMarkedAsInvalid(response)
				|| isCannotOpenKeyDbOnOpenProjectProperties(response) || isCannotOpenKeyDbOnGetPkgReqs(response)
				|| isObjectNotInSync(response) || isUnsufficentPackagePermissions(response)
				|| isDeleteAllContentsFirst(response) || isDuplicatePackageConflict(response)
				|| isKeyAlreadyAssociated(response) || isPackageDataCorrupted(response);
	}

	private boolean isTooManyClientTasks(RestResponse<?> res) {
		return res.getResponseCode() == 409 && isErrorCode(res, -2147217843)
				&& errorSourceContains(
						res,
						"ReqPro40.Application.OpenProjectProperties->ReqPro40.Rules.OpenProject->ReqPro40.Rules."
								+ "OpenDatabase->Microsoft OLE DB Provider for ODBC Drivers")
				&& isErrorMessage(res, "[Microsoft][ODBC Microsoft Access Driver] Too many client tasks.)");
	}

	private boolean isObjectMarkedAsInvalid(RestResponse<?> res) {
		// Two fragments are passed, and either one in the source is enough. The message is a
		// prefix test, so any text the server appends after the first sentence is tolerated.
		return res.getResponseCode() == 409 && isErrorCode(res, -2147220457)
				&& errorSourceContains(res, "ReqPro40.Requirement.Name", "ReqPro40.AttrValue.DataType")
				&& errorMessageStartsWith(res, "This object is marked as invalid. Please release this reference.");
	}

	private boolean isCannotOpenKeyDbOnOpenProjectProperties(RestResponse<?> res) {
		return isCannotOpenKeyDb(
				res,
				"ReqPro40.Application.OpenProjectProperties->ReqPro40.Rules.OpenProject->ReqPro40.Rules."
						+ "OpenDatabase->RqDataServices.ComponentSecurity.Decrypt71");
	}

	private boolean isCannotOpenKeyDbOnGetPkgReqs(RestResponse<?> res) {
		return isCannotOpenKeyDb(res, "RqIPOS.IPOS.GetPkgReqs RqDataServices.ComponentSecurity.Decrypt71");
	}

	private boolean isCannotOpenKeyDb(RestResponse<?> res, String errorSource) {
		// Only the message start is checked, so any details that follow "Cannot open Key database"
		// do not prevent a match.
		return res.getResponseCode() == 409
				&& isErrorCode(res, -2147211499)
				&& errorSourceContains(res, errorSource)
				&& errorMessageStartsWith(res,
						"Cannot open Key database");
	}

	private boolean isObjectNotInSync(RestResponse<?> res) {
		return res.getResponseCode() == 409
				&& isErrorCode(res, -2147220358)
				&& errorSourceContains(
						res,
						"ReqPro40.Requirement.Save->ReqPro40.Rules.SaveRequirement->ReqPro40.RequirementManager."
								+ "SaveRequirement->GetObjectSyncState")
				&& errorMessageStartsWith(res,
						"The object is not in sync with the database. Refresh the object to correct.");
	}

	private boolean isUnsufficentPackagePermissions(RestResponse<?> res) {
		return res.getResponseCode() == 409
				&& isErrorCode(res, -2147219125)
				&& errorSourceContains(
						res,
						"ReqPro40.Requirement.Save->ReqPro40.Rules.SaveRequirement->ReqPro40.RequirementManager."
								+ "SaveRequirement")
				&& isErrorMessage(res,
						"The current user does not have sufficient package permissions to create or add the requested element.");
	}

	private boolean isDeleteAllContentsFirst(RestResponse<?> res) {
		return res.getResponseCode() == 409
				&& isErrorCode(res, -2147219237)
				&& errorSourceContains(
						res,
						"ReqPro40.Package.DeletePackage_")
				&& isErrorMessage(res,
						"You must delete or move all contents of a package before you can delete the package.  "
								+ "If it appears that the package is empty, then another user may have added elements to this package.  "
								+ "Use the Refresh command to get the most current contents.");
	}

	private boolean isDuplicatePackageConflict(RestResponse<?> res) {
		// A substring test lets the server's table and index names, which follow the quoted
		// fragment, vary without breaking the match.
		return res.getResponseCode() == 409
				&& isErrorCode(res, -2147217900)
				&& errorSourceContains(
						res,
						"ReqPro40.ProjectManager.CreateReqInPackageWithParent_")
				&& errorMessageContains(res,
						"Cannot insert duplicate key row in object 'ReqPro.RQPACKAGEELEMENTS' with unique index");
	}

	private boolean isKeyAlreadyAssociated(RestResponse<?> response) {
		return response.getResponseCode() == CONFLICT
				&& isErrorCode(response, -2146827831)
				&& errorSourceContains(response, "RqIPOS.PackageBuilder.getPackageData")
				&& errorMessageContains(response, "This key is already associated with an element of this collection");
	}

	private boolean isPackageDataCorrupted(RestResponse<?> response) {
		return response.getResponseCode() == CONFLICT
				&& isErrorCode(response, -2147221504)
				&& errorSourceContains(response,
						"ReqPro40.RootPackage.Refresh->ReqPro40.PackageManager.RefreshAll")
				&& errorMessageContains(
						response,
						"Data in the Explorer may be corrupted because the Package RefreshAll function failed.  "
								+ "Close and re-open the project to restore saved data.  "
								+ "Any unsaved changes will be lost.");
	}

	/**
	 * The int is rendered in decimal and compared to the header text exactly. For example,
	 * -2147220336 matches only a header of "-2147220336"; surrounding spaces or a missing header,
	 * read as "", never match.
	 */
	private boolean isErrorCode(RestResponse<?> res, int errorCode) {
		return Integer.toString(errorCode).equals(getErrorCode(res));
	}

	/**
	 * Returns true if the source header contains at least one of the fragments. With no fragments,
	 * or when the header is absent and read as empty, it returns false.
	 */
	private boolean errorSourceContains(RestResponse<?> res, String... errorSource) {
		for (String err : errorSource) {
			if (getErrorSource(res).contains(err)) {
				return true;
			}
		}
		return false;
	}

	private boolean isErrorMessage(RestResponse<?> res, String errorMessage) {
		return getErrorMessage(res).equals(errorMessage);
	}

	private boolean errorMessageStartsWith(RestResponse<?> res, String errorMessage) {
		return getErrorMessage(res).startsWith(errorMessage);
	}

	private boolean errorMessageContains(RestResponse<?> res, String errorMessage) {
		return getErrorMessage(res).contains(errorMessage);
	}

	/**
	 * Always returns four entries in a fixed order: the project line, then the error code, message
	 * and source, with absent headers giving empty strings.
	 */
	protected List<String> extractDetailedUnsuccessfulMessages(RestResponse<?> response, Reader reader) {
		List<String> messages = new ArrayList<String>(4);
		messages.add(getProject(response));
		messages.add(getErrorCode(response));
		messages.add(getErrorMessage(response));
		messages.add(getErrorSource(response));
		return messages;
	}

	private String getProject(RestResponse<?> res) {
		return MessageFormat.format("Project: {0}", extractProject(res.getRequestURI()));
	}

	/**
	 * The path is expected to contain "project/". The first segment after it is returned, so
	 * /Servlet/project/Demo/req/5 yields Demo.
	 */
	private String extractProject(URI uri) {
		Pattern pattern = Pattern.compile("project/([^/]+)");
		Matcher matcher = pattern.matcher(uri.getPath());
		matcher.find();
		return matcher.group(1);
	}

	/**
	 * Absent headers become "", which lets every predicate call equals, startsWith or contains
	 * without a null check.
	 */
	private String getErrorCode(RestResponse<?> res) {
		return Strings.nullToEmpty(res.getHeader("Error-Code"));
	}

	private String getErrorMessage(RestResponse<?> res) {
		return Strings.nullToEmpty(res.getHeader("Error-Message"));
	}

	private String getErrorSource(RestResponse<?> res) {
		return Strings.nullToEmpty(res.getHeader("Error-Source"));
	}
}
