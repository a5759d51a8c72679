package PrisaVan;

/**
 * A statement the driver runs on Azure Blob storage or builds for the server itself: FileQuery,
 * DirectoryQuery, ConcurrentQuery (ParsedStatement.getQueryType gives it).
 */
public abstract class QueryType extends Node {
}
