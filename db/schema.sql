-- Schema for H2 in DB2 mode, standing in for the relational database and the Phoenix store.
-- Creates every table the pipeline (001_complaints) and the web services (002_services) use.

-- [pipeline] tables

-- [web-app] Phoenix tables

-- [review]
