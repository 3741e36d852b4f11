/*
 * Reads an artifact's work-info records page by page from the SOAP service. Each record becomes
 * one comment plus the attachments it carries, and those lists are stored on the working copy when
 * the field profile asks for them. fetchCommentsAndAttachments hands a WorkInfoPageVisitor to
 * RemedyWorkInfoFetcher, which passes each page to the visitor. The visitor forwards each page to
 * convertWorkInfos, which appends that page's results to the visitor's two lists. Sorting by ID
 * happens within each page, so the order across pages follows the order in which pages arrive.
 */
package com.selvovo.connector.bmc.remedy.crud;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.google.common.collect.Ordering;
import com.selvovo.artifacts.ArtifactService;
import com.selvovo.artifacts.ArtifactWorkingCopy;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.AttachmentFields;
import com.selvovo.artifacts.schema.CommentFields;
import com.selvovo.artifacts.soap.SoapClient;
import com.selvovo.artifacts.soap.SoapPageVisitor;
import com.selvovo.artifacts.spi.artifact.ArtifactFieldProfile;
import com.selvovo.artifacts.types.Attachment;
import com.selvovo.artifacts.types.AttachmentBuilder;
import com.selvovo.artifacts.types.Comment;
import com.selvovo.artifacts.types.CommentBuilder;
import com.selvovo.connector.bmc.remedy.attachment.RemedyAttachmentConverter;
import com.selvovo.connector.bmc.remedy.convert.RemedyArtifactConverter;
import com.selvovo.connector.bmc.remedy.model.soap.AbstractQueryListResponse;
import com.selvovo.connector.bmc.remedy.model.soap.QueryListResponseEntry;
import com.selvovo.connector.bmc.remedy.workinfo.RemedyWorkInfoFetcher;

import java.util.List;
import java.util.function.Supplier;

import org.eclipse.jdt.annotation.Nullable;

/**
 * Fetches comments and/or attachments associated with a given ArtifactWorkingCopy.
 * 
 */
class RemedyCommentAndAttachmentFetcher {

    /**
     * Number of work-info records requested per page; it is passed straight to
     * RemedyWorkInfoFetcher.
     */
    private static final int WORKINFO_PAGE_SIZE = 100;

    private final SoapClient client;
    private final ArtifactService artifactService;
    /**
     * Called once per attachment slot, so every attachment starts from a fresh builder.
     */
    private final Supplier<AttachmentBuilder> attachmentBuilderSupplier;
    /**
     * Called once per work-info record, so every comment starts from a fresh builder.
     */
    private final Supplier<CommentBuilder> commentBuilderSupplier;

    /**
     * Gathers results across all pages into lists it owns. The getters return immutable copies, so
     * a list already handed out does not change if more pages arrive later.
     */
    private class WorkInfoPageVisitor extends SoapPageVisitor<AbstractQueryListResponse<?>> {

        private final List<Comment> comments = Lists.newArrayList();
        private final List<Attachment> attachments = Lists.newArrayList();

        @Override
        public void acceptResponse(AbstractQueryListResponse<?> response) {
            // Goes through the outer instance so conversion uses the fetcher's service and builder
            // suppliers. Results are appended, so earlier pages are kept.
            RemedyCommentAndAttachmentFetcher.this.convertWorkInfos(response, comments, attachments);
        }

        public List<Comment> getComments() {
            return ImmutableList.copyOf(comments);
        }

        public List<Attachment> getAttachments() {
            return ImmutableList.copyOf(attachments);
        }
    }

    RemedyCommentAndAttachmentFetcher(SoapClient client, ArtifactService artifactService,
            Supplier<AttachmentBuilder> attachmentBuilderSupplier,
            Supplier<CommentBuilder> commentBuilderSupplier) {
        super();
        this.client = client;
        this.artifactService = artifactService;
        this.attachmentBuilderSupplier = attachmentBuilderSupplier;
        this.commentBuilderSupplier = commentBuilderSupplier;
    }

    /**
     * The work infos are fetched before the profile is checked; the profile only decides which of
     * the two results is written to the working copy.
     */
    void fetchCommentsAndAttachments(ArtifactWorkingCopy workingCopy, ArtifactFieldProfile profile) {
        // Request the Work Info (Comments & Attachments)
        WorkInfoPageVisitor pageVisitor = new WorkInfoPageVisitor();
        new RemedyWorkInfoFetcher(client, artifactService.getRepository()).fetchWorkInfos(workingCopy,
                WORKINFO_PAGE_SIZE, pageVisitor);
        // When the profile excludes a field, that attribute is left untouched rather than set to
        // an empty list.
        if (profile.shouldRetrieve(ArtifactFields.COMMENTS)) {
            workingCopy.setAttribute(ArtifactFields.COMMENTS, pageVisitor.getComments());
        }
        if (profile.shouldRetrieve(ArtifactFields.ATTACHMENTS)) {
            workingCopy.setAttribute(ArtifactFields.ATTACHMENTS, pageVisitor.getAttachments());
        }
    }

    /**
     * Each record yields exactly one comment and zero to three attachments. The attachments are
     * extracted first because the comment's synthetic flag depends on them. Each page's results
     * are sorted separately before being appended to the running lists.
     */
    private void convertWorkInfos(AbstractQueryListResponse<?> response, List<Comment> comments,
            List<Attachment> attachments) {
        List<Comment> tempComments = Lists.newArrayList();
        List<Attachment> tempAttachments = Lists.newArrayList();
        for (QueryListResponseEntry workInfo : response.getResponseEntries()) {
            List<Attachment> attachmentList = extractAttachments(workInfo);
            tempAttachments.addAll(attachmentList);
            tempComments.add(extractComment(workInfo, attachmentList));
        }
        comments.addAll(sortComments(tempComments));
        attachments.addAll(sortAttachments(tempAttachments));
    }

    /**
     * Slots 1 to 3 are each offered to a new converter. A null builder is skipped, so a record
     * with no usable slot yields an empty list.
     */
    private List<Attachment> extractAttachments(QueryListResponseEntry workInfo) {
        List<Attachment> attachments = Lists.newArrayList();
        // A work info holds up to three attachment slots
        for (int i = 1; i <= 3; ++i) {
            AttachmentBuilder attachmentBuilder = new RemedyAttachmentConverter(artifactService).buildAttachment(
                    workInfo, i, attachmentBuilderSupplier.get());
            if (attachmentBuilder != null) {
                attachments.add(attachmentBuilder.create());
            }
        }
        return attachments;
    }

    /**
     * The synthetic flag is computed from the converted builder and this record's own attachments.
     * It must therefore be set after conversion and before create().
     */
    private Comment extractComment(QueryListResponseEntry workInfo, List<Attachment> attachmentsInWorkInfo) {
        CommentBuilder commentBuilder = new RemedyArtifactConverter(artifactService).convertToArtifact(
                workInfo.getFields(), commentBuilderSupplier.get());

        commentBuilder.setAttribute(
                CommentFields.SYNTHETIC,
                RemedyCommentAndAttachmentHelper.isSynthetic(commentBuilder, attachmentsInWorkInfo));
        return commentBuilder.create();
    }

    /**
     * IDs are compared as strings, so the order is lexicographic: "10" sorts before "9" because
     * '1' < '9'. A null element makes checkNotNull throw NullPointerException.
     */
    private List<Comment> sortComments(List<Comment> commentsToSort) {
        Ordering<Comment> ordering = new Ordering<Comment>() {

            @Override
            public int compare(@Nullable Comment left, @Nullable Comment right) {
                String leftValue = Preconditions.checkNotNull(left).getAttributeChecked(CommentFields.ID);
                String rightValue = Preconditions.checkNotNull(right).getAttributeChecked(CommentFields.ID);

                return leftValue.compareTo(rightValue);
            }
        };
        return ordering.sortedCopy(commentsToSort);
    }

    /**
     * Uses the same string-ID ordering as sortComments, applied to attachments, so "10" again
     * sorts before "9".
     */
    private List<Attachment> sortAttachments(List<Attachment> commentsToSort) {
        Ordering<Attachment> ordering = new Ordering<Attachment>() {

            @Override
            public int compare(@Nullable Attachment left, @Nullable Attachment right) {
                String leftValue = Preconditions.checkNotNull(left).getAttributeChecked(AttachmentFields.ID);
                String rightValue = Preconditions.checkNotNull(right).getAttributeChecked(AttachmentFields.ID);

                return leftValue.compareTo(rightValue);
            }
        };
        return ordering.sortedCopy(commentsToSort);
    }

}
